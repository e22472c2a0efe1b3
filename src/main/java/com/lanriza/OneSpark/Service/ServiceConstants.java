/*
 * Builds the portal's web and API base URLs by putting a region name into a template, and
 * assembles the URLs that in-app web views load. Each page getter hands its path tail to
 * getWebViewPath. That method appends the native flag, the device language and, when it can be
 * read, the user's token.
 */
package com.lanriza.OneSpark.Service;

import android.content.Context;
import android.util.Log;

import com.lanriza.OneSpark.state.OSState;

import java.util.Locale;

public class ServiceConstants {

	public static final String CONTRIBUTE_PATH = "/contributions/new";

    public static final String VENUE_PATH = "/experience-venue";

    public static final String TRANSPORTATION_PATH = "/experience-transportation";
    public static final String ACCOUNT_PATH = "/account_profile/edit";
    public static final String MYVOTES_PATH = "/voter/my_votes";
    public static final String MYCONTRIBUTIONS_PATH = "/contributions/my_contributions";
    public static final String TERMS_OF_USE_PATH = "/terms-of-use";
    public static final String PRIVACY_POLICY_PATH = "/privacy-policy";
    public static final String FORGOTPW_PATH = "/users/password/new";

    public static final String EVENTS_SCHEDULE_PATH = "/schedule/general";

    /**
     * Placeholder inside URL_BASE that the getters replace with a region name.
     */
    public static final String MARKER_REGION = "[region]";
    public static final String DEFAULT_REGION = "berlin";
    /**
     * The portal's scheme, host and port: the system property "onespark.portal" when it is set.
     */
    private static final String PORTAL = System.getProperty("onespark.portal", "https://www.festival-portal.example");
    /**
     * Still holds the region marker, which each getter replaces, so with the default region this
     * becomes the portal plus "/berlin".
     */
    private static final String URL_BASE = PORTAL + "/" + MARKER_REGION;

    private static final String API_PATH_BASE = "/api/v1";
    /**
     * Concatenated before any replacement, so the marker sits ahead of the API path: region
     * "hamburg" yields the portal plus "/hamburg/api/v1".
     */
    private static final String DYNAMIC_API_URL_BASE = URL_BASE + API_PATH_BASE;

	// The region marker is replaced with the default region.
	public static String getWebUrlBase() {
		String region = DEFAULT_REGION;
		return URL_BASE.replace(MARKER_REGION, region);
	}

    /**
     * A null region falls back to DEFAULT_REGION, and any other value is inserted as given.
     */
    public static String getRegionWebUrlBase(String region) {
        if (region == null) {
            region = DEFAULT_REGION;
        }
        return URL_BASE.replace(MARKER_REGION, region);
    }
    /**
     * Same null fallback as getRegionWebUrlBase, applied to the API template.
     */
    public static String getRegionAPIUrlBase(String region) {
        if (region == null) {
            region = DEFAULT_REGION;
        }
        return DYNAMIC_API_URL_BASE.replace(MARKER_REGION, region);
    }


	/**
	 * The creator number becomes the first query parameter, so getWebViewPath finds a "?" and
	 * joins its own parameters with "&".
	 */
	public static String getContributePath(Context c , String creatorNumber) {
		return getWebViewPath(c, CONTRIBUTE_PATH +
                "?creator_project_id=" + creatorNumber);
	}

    public static String getVenuePath(Context c) {
        return getWebViewPath(c, VENUE_PATH);
    }

    public static String getTransportationPath(Context c) {
        return getWebViewPath(c, TRANSPORTATION_PATH);
    }
    public static String getAccountPath(Context c) {
        return getWebViewPath(c, ACCOUNT_PATH);
    }
    public static String getMyVotesPath(Context c) {
        return getWebViewPath(c, MYVOTES_PATH);
    }
    public static String getMyContributionsPath(Context c) {
        return getWebViewPath(c, MYCONTRIBUTIONS_PATH);
    }

    public static String getTermsOfUsePath(Context c) {
        return getWebViewPath(c, TERMS_OF_USE_PATH);
    }
    public static String getPrivacyPolicyPath(Context c) {
        return getWebViewPath(c, PRIVACY_POLICY_PATH);
    }
    public static String getForgotPwPath(Context c) { return getWebViewPath(c, FORGOTPW_PATH); }

    public static String getEventsSchedulePath(Context c) {
        return getWebViewPath(c, EVENTS_SCHEDULE_PATH);
    }

	/**
	 * Builds on the default-region web base. Example: tail "/terms-of-use" with a German locale
	 * gives base + "/terms-of-use?native=android&language=de&token=…".
	 */
	public static String getWebViewPath(Context c , String pathTail) {
		StringBuffer url = new StringBuffer();
		url.append(getWebUrlBase().replace(MARKER_REGION, DEFAULT_REGION) + pathTail);
		 // A tail that already has a query string gets the native flag appended with "&",
		 // otherwise the flag starts the query with "?". Either way, every later parameter can
		 // begin with "&".
		 if (url.toString().contains("?")) {
		        url.append("&native=android"); // Goes to the existing params
		 } else {
		        url.append("?native=android");
		 }
        try {
            // If the resources or configuration lookup throws, the language falls back to "en", so
            // the parameter is present in both cases.
            Locale locale = c.getResources().getConfiguration().locale;
            Log.i("ServiceConstants","Language Code:"+locale.getLanguage());
            url.append("&language="+locale.getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
            url.append("&language=en"); // default to english
        }

        try {
            // If reading the user or its token throws, the exception is logged and the URL is
            // returned without a token parameter.
            url.append("&token="+OSState.getUser(c).getToken());
        } catch(Exception e) {
            e.printStackTrace();
        }

		// The token value is masked in the log, up to the next "&" or "#".
		Log.i("ServiceConstants", "WebView URL: " +  url.toString().replaceAll("token=[^&#]*", "token=***"));

    	return url.toString();
	}

    /**
     * Chosen by UserActions.doContribWeb when contribution setup is not done yet; the page opens
     * at the fundingSource anchor.
     */
    public static String getContributeSetupPath(Context c, String creatorNumber) {
        // The fragment goes after the parameters, or they would end up inside it.
        return getWebViewPath(c, MYCONTRIBUTIONS_PATH) + "#fundingSource";
    }
}

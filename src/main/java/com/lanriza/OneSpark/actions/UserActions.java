/*
 * Static navigation helpers that start activities through Intents. They open in-app web views,
 * hand links to the system, enter the registration flow at a given phase, or return to the main
 * creator list. The contribution and share helpers also record an event through
 * OSState.trackEvent.
 */
package com.lanriza.OneSpark.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.lanriza.OneSpark.Service.ServiceConstants;
import com.lanriza.OneSpark.activities.MainActivity;
import com.lanriza.OneSpark.activities.MainWebViewActivity;
import com.lanriza.OneSpark.activities.RegistrationActivity;
import com.lanriza.OneSpark.activities.WebViewActivity;
import com.lanriza.OneSpark.state.OSState;

public class UserActions {

	/**
	 * A null URL does nothing. The title extra is set only when a title is given, so otherwise the
	 * receiving activity finds no TITLE_EXTRA key.
	 */
	public static void doWebviewNav(Context source, String url, boolean showHeader, String title) {
		if (url != null) {
			Intent intent = new Intent(source, WebViewActivity.class);
			intent.putExtra(MainWebViewActivity.URL_EXTRA, url);
			intent.putExtra(MainWebViewActivity.SHOW_HEADER_EXTRA, showHeader);
            if (title != null) {
                intent.putExtra(MainWebViewActivity.TITLE_EXTRA, title);
            }
			source.startActivity(intent);
		}
	}

	/**
	 * ACTION_VIEW hands the URL to whichever app the system picks for it; a null URL is ignored.
	 */
	public static void doOutsideLinkNav(Context source, String url) {
		if (url != null) {
			Log.i("UserActions", "Outside Link:" + url);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			source.startActivity(i);
		}
	}

	/**
	 * The clicked view's tag must hold the URL as a String. A null tag makes doOutsideLinkNav do
	 * nothing, and a tag of another type throws ClassCastException.
	 */
	public static View.OnClickListener getWebViewLinkListener(final Context c) {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOutsideLinkNav(c, (String) v.getTag());
			}
		};
	}

	public static void doVerify(Context c) {

		Intent registerIntent = new Intent(c, RegistrationActivity.class);
		// PHASE_TWO opens registration at verification; doCheckin passes PHASE_THREE for check-in.
		registerIntent.putExtra(RegistrationActivity.PHASE_KEY, RegistrationActivity.PHASE_TWO);
		c.startActivity(registerIntent);
	}

	public static void doCheckin(Context c) {

		Intent registerIntent = new Intent(c, RegistrationActivity.class);
		registerIntent.putExtra(RegistrationActivity.PHASE_KEY, RegistrationActivity.PHASE_THREE);
		c.startActivity(registerIntent);
	}

	public static void doContribWeb(Context c , String creatorNumber) {

        // When contribution is set up, the contribute page opens and CONTRIBUTE_STATUS_KEY is
        // stored as true. Otherwise the setup page opens and the flag is left as it was. The event
        // is tracked in both branches.
        if (OSState.isContributionSetup(c)) {
            doWebviewNav(c, ServiceConstants.getContributePath(c, creatorNumber), true, null);
            OSState.putPreferenceBoolean(c, OSState.CONTRIBUTE_STATUS_KEY, true);
        } else {
            doWebviewNav(c, ServiceConstants.getContributeSetupPath(c, creatorNumber), true, null);
        }
        OSState.trackEvent(c, "Creator", "Contribute", "Contribute", creatorNumber);
	}

    public static void launchCreators(Context c) {
        Intent myIntent = new Intent(c, MainActivity.class);
        // If a MainActivity is already in the task, every activity above it is closed. Without
        // FLAG_ACTIVITY_SINGLE_TOP, that instance is also recreated rather than reused.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);     
        c.startActivity(myIntent);
    }

    /**
     * The share URL itself is recorded as the tracked value.
     */
    public static void doFacebookShare(Context c , String facebookURL) {
        doOutsideLinkNav(c, facebookURL);
        OSState.trackEvent(c, "Share", "Facebook", "Facebook", facebookURL);

    }

    public static void doTwitterShare(Context c , String twitterURL) {
        doOutsideLinkNav(c, twitterURL);
        OSState.trackEvent(c, "Share", "Twitter", "Twitter", twitterURL);
    }
}

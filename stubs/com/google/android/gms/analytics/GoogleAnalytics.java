/*
 * Stand-in for Google Analytics (play-services-analytics-impl is not served): only what
 * OSState.trackEvent calls. Nothing is sent anywhere; Tracker logs each hit.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}

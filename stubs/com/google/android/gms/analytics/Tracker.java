// Stand-in for Google Play services analytics (not served whole by any registry): logs instead of sending.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    Tracker() {}

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", "screen: " + screenName + " " + params);
    }
}

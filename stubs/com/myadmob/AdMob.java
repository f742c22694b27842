/*
 * Stand-in for the ad service library: it takes the ad ids and the calls to show ads, shows
 * nothing and makes no network call. Each call to show is only logged under the tag "AdMob".
 */
package com.myadmob;

import android.app.Activity;
import android.util.Log;

public class AdMob {
    private static final String TAG = "AdMob";

    public void showAdsBanner(Activity activity) {
        Log.d(TAG, "showAdsBanner " + activity.getLocalClassName());
    }

    public void showAdsFull() {
        Log.d(TAG, "showAdsFull");
    }

    public static class Builder {
        public Builder() {
        }

        public Builder(Activity activity) {
        }

        public Builder setGoogleAppId(String id) {
            return this;
        }

        public Builder setGoogleBannerId(String id) {
            return this;
        }

        public Builder setGoogleFullId(String id) {
            return this;
        }

        public Builder setFacebookBannerId(String id) {
            return this;
        }

        public Builder setFacebookFullId(String id) {
            return this;
        }

        public Builder setFacebookNativeId(String id) {
            return this;
        }

        public Builder setAppNextBannerId(String id) {
            return this;
        }

        public Builder setAppNextFullId(String id) {
            return this;
        }

        public Builder setAppNextNativeId(String id) {
            return this;
        }

        public AdMob build() {
            return new AdMob();
        }
    }
}

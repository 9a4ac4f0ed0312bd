// Stand-in for the maker's own ad and store library (com.ais.application), which no registry
// serves. There is no ad network here: the ad calls show nothing. The store and page links open
// as the library's callers expect.
package com.ais.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

public class AdApplication extends Application {
    static final String DEVELOPER = "Soldedor";
    static final String FACEBOOK_PAGE = "https://www.facebook.com/" + DEVELOPER;

    public void setAdToLayout(ViewGroup adLayout, Activity activity) {
    }

    public void loadInterstitial(Activity activity) {
    }

    public void destroy() {
    }

    public void rateApp(Activity activity) {
        open(activity, "market://details?id=" + activity.getPackageName());
    }

    public void showMoreApps(Activity activity) {
        open(activity, "market://search?q=pub:" + DEVELOPER);
    }

    public void likeOnFacebook(Activity activity) {
        open(activity, FACEBOOK_PAGE);
    }

    private static void open(Activity activity, String address) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }
}

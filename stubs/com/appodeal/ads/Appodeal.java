// Stand-in for the Appodeal ads SDK (ads are not rebuilt): shows nothing.
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {

    public static void show(Activity activity, int adTypes) {
    }
}

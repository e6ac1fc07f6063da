// Stand-in for the MobileCore ads SDK (ads are not rebuilt): shows nothing, and no native
// ads adapter is built (buildNativeAdsAdapter gives null).
package com.ironsource.mobilcore;

import android.app.Activity;
import android.widget.ListAdapter;

public class MobileCore {

    public enum AD_UNIT_TRIGGER { GAME_LEVEL_END_WIN, MAIN_MENU }

    public static void setStickeezPositionBelowView(Activity activity, int viewId) {
    }

    public static void showStickee(Activity activity, AD_UNIT_TRIGGER trigger) {
    }

    public static void setNativeAdsBannerSupport(boolean enabled) {
    }

    public static NativeAdsAdapter buildNativeAdsAdapter(Activity activity, ListAdapter adapter, int layoutRes) {
        return null;
    }

    public static void directToMarket(Activity activity, AD_UNIT_TRIGGER trigger) {
    }
}

// Stand-in for the MobileCore ads SDK (ads are not rebuilt): the type of the native ads
// list adapter; MobileCore never builds one.
package com.ironsource.mobilcore;

import android.widget.ListAdapter;

public abstract class NativeAdsAdapter implements ListAdapter {

    public abstract void setAdsPositions(int... positions);
}

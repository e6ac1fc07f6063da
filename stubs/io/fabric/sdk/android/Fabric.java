// Stand-in for the Fabric SDK (crash reporting is not rebuilt): starts no kits.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}

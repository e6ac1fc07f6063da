// Stand-in for the Crashlytics kit (crash reporting is not rebuilt): does nothing.
package com.crashlytics.android;

public class Crashlytics {
}

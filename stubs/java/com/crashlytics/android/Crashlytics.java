// Plain stand-in for the Crashlytics SDK: a kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** Crash reporting kit; here it does nothing. */
public class Crashlytics extends Kit {
}

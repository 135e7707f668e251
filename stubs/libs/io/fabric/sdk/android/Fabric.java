// Stand-in for Fabric (io.fabric.sdk.android:fabric), the kit loader Crashlytics starts through, which
// no registry here serves. It starts nothing: no key, no network.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Crashlytics... kits) {
    }
}

// Stand-in for Fabric, a crash-report service that no registry here serves: it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}

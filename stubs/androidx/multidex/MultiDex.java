/*
 * Stand-in for androidx.multidex's MultiDex: the VMs this runs on load every dex file themselves,
 * so install has nothing to do; it logs that under the tag "MultiDex".
 */
package androidx.multidex;

import android.content.Context;
import android.util.Log;

public final class MultiDex {

    public static void install(Context context) {
        Log.i("MultiDex", "install: VM has multidex support, nothing to do");
    }
}

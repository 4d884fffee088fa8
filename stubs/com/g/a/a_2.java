// Stand-in for the "more apps" library the app calls as com.g.a.a_2 (its real name is not known,
// so the shrunk one is kept; not served). It shows no list of apps: it logs the request and
// runs the given callback at once, as if its screen had been closed.
package com.g.a;

import android.content.Context;
import android.util.Log;

public class a_2 {
    private a_2() {
    }

    public static a_2 a(Context context) {
        return new a_2();
    }

    public void a(String appName, Runnable onClose) {
        Log.i("MoreApps", "stand-in: more apps for " + appName + " (none are shown)");
        onClose.run();
    }
}

/*
 * Stand-in for the analytics service, which is not rebuilt here. It sends nothing: it logs each
 * call.
 */
package com.priletix.write.post.note;

import android.app.Activity;
import android.util.Log;

public class Common {

    private static final String TAG = "Common";

    public void inicializar(Activity activity) {
        Log.i(TAG, "initialised for " + activity.getLocalClassName());
    }

    public static void analytics(Activity activity) {
        Log.i(TAG, "analytics for " + activity.getLocalClassName());
    }
}

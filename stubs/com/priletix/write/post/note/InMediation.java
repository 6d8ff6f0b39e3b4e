/*
 * Stand-in for the ad mediation service, which is not rebuilt here. It shows no ad: it reports
 * ready at once and logs each call.
 */
package com.priletix.write.post.note;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class InMediation {

    private static final String TAG = "InMediation";

    public interface MediationManagerListener {
        void onReady();
    }

    public static void setMediationManagerListen(MediationManagerListener listener) {
        Log.i(TAG, "ready");
        listener.onReady();
    }

    public static void cargarBanner(FrameLayout contenedor, Activity activity) {
        Log.i(TAG, "banner in " + contenedor + " for " + activity.getLocalClassName());
    }

    public static void cargarInter(Activity activity) {
        Log.i(TAG, "interstitial for " + activity.getLocalClassName());
    }
}

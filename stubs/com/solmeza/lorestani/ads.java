package com.solmeza.lorestani;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad network, which can't be had here and is not rebuilt. It shows no ad and
 * changes nothing that the app reads.
 */
public class ads {
    /** The banner the player shows when it opens. */
    public static void showBan(Activity activity, Context context) {
    }

    /** The full-screen ad shown when playback pauses. */
    public static void showFull(Activity activity) {
    }
}

// Stand-in for LitePal (org.litepal), written for this app.
package org.litepal;

import android.content.Context;

/** Keeps the application context; the app does no database work through it. */
public class LitePal {
    private static Context context;

    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
    }
}

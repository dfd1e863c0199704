// Stand-in for KLog (com.socks.library), written for this app.
package com.socks.library;

public class KLog {
    private static boolean showLog;

    public static void init(boolean isShowLog) {
        showLog = isShowLog;
    }
}

/*
 * One static helper that sets FLAG_FULLSCREEN on an activity's window, giving the flag as both
 * value and mask so no other window flag changes.
 */
package com.syneno.hjsolution.boyphotoeditor.util;

import android.app.Activity;
import android.view.WindowManager;

public class CLog {

    /**
     * Hides the status bar, so the screen runs full screen. Call it before setContentView.
     */
    public static void hidestatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

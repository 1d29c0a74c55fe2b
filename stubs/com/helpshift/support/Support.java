// Stand-in for Helpshift's support screens (a support service, not rebuilt here): the FAQs are a
// plain dialog titled FAQs.
package com.helpshift.support;

import android.app.Activity;
import android.app.AlertDialog;

public class Support {
    private static final Support instance = new Support();

    public static Support getInstance() {
        return instance;
    }

    public static void showFAQs(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("FAQs").show();
    }
}

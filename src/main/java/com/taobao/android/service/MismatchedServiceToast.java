/*
 * Runnable that shows a long toast naming a mismatched service's intent action and pointing to the
 * Services logcat tag.
 */
package com.taobao.android.service;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class MismatchedServiceToast implements Runnable {

    private Context context;
    private Intent intent;

    MismatchedServiceToast(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // A null action is concatenated as the text "null".
        Toast.makeText(context,
                       "Using mismatched service "
                       + intent.getAction()
                       + "\nSee logcat for details (TAG:Services)",
                       Toast.LENGTH_LONG).show();
    }

}

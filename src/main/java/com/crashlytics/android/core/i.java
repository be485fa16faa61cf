/*
 * Shows an opt-in dialog and hands the user's choice to a thread that waits for it. The static
 * factory a(...) builds the dialog from x's strings and promptData's flags, and wires each button
 * to one shared OptInLatch. The caller then calls a() to show the dialog, b() to wait for a button
 * press, and c() to read the result. The always-send button also reports true to choiceCallback
 * before it releases the latch.
 */
package com.crashlytics.android.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

class i {
    private final AlertDialog.Builder dialogBuilder;
    private final OptInLatch latch;

    public static i a(Activity activity, io.fabric.sdk.android.services.f.o promptData, a choiceCallback) {
        final OptInLatch result = new OptInLatch();
        final x strings = new x(activity, promptData);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final ScrollView scrollView = createDialogView(activity, strings.b());
        final DialogInterface.OnClickListener sendClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.setOptIn(true);
                dialog.dismiss();
            }
        };
        // The dialog is not cancelable, so it can close only through a button, and each button
        // counts the latch down; a dialog dismissed any other way would leave b() waiting.
        builder
            .setView(scrollView)
            .setTitle(strings.a())
            .setCancelable(false)
            .setNeutralButton(strings.c(), sendClickListener);
        // The negative button, which sets the opt-in to false, exists only when promptData.d is
        // true; the positive button exists only when promptData.f is true.
        if (promptData.d) {
            final DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.setOptIn(false);
                    dialog.dismiss();
                }
            };
            builder.setNegativeButton(strings.e(), cancelClickListener);
        }
        if (promptData.f) {
            final DialogInterface.OnClickListener alwaysSendClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // choiceCallback runs before countDown, so a thread woken in b() sees the
                    // callback's effects already done.
                    choiceCallback.a(true);
                    result.setOptIn(true);
                    dialog.dismiss();
                }
            };
            builder.setPositiveButton(strings.d(), alwaysSendClickListener);
        }
        return new i(builder, result);
    }

    private i(AlertDialog.Builder builder, OptInLatch result) {
        this.latch = result;
        this.dialogBuilder = builder;
    }

    private static ScrollView createDialogView(Activity activity, String message) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Dips become pixels by truncation: at density 1.5, 5 dp gives 7.5, which becomes 7 px.
        final int dp5 = dipsToPixels(scale, 5);

        final TextView textView = new TextView(activity);
        textView.setAutoLinkMask(Linkify.ALL);
        textView.setText(message);
        textView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        textView.setPadding(dp5, dp5, dp5, dp5);
        textView.setFocusable(false);

        final ScrollView scrollView = new ScrollView(activity);
        scrollView.setPadding(dipsToPixels(scale, 14), dipsToPixels(scale, 2), dipsToPixels(scale, 10), dipsToPixels(scale, 12));
        scrollView.addView(textView);
        return scrollView;
    }

    public void a() {
        dialogBuilder.show();
    }

    public void b() {
        latch.await();
    }

    public boolean c() {
        return latch.getOptIn();
    }

    private static int dipsToPixels(float scale, int dip) {
        return (int) (scale * dip);
    }

    /**
     * send is written before countDown, and the latch makes that write visible to the thread
     * returning from await, so c() called after b() reads the value of the clicked button.
     */
    private static class OptInLatch {
        private boolean send = false;

        private final CountDownLatch latch = new CountDownLatch(1);

        void setOptIn(boolean value) {
            this.send = value;
            this.latch.countDown();
        }

        boolean getOptIn() {
            return this.send;
        }

        void await() {
            try {
                // An interrupt ends the wait early and is swallowed, so c() then returns false
                // unless a button was already pressed.
                this.latch.await();
            } catch (InterruptedException ie) {}
        }
    }

    interface a {
        void a(boolean always);
    }
}

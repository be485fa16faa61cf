package com.crashlytics.android.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

class i {
    private final AlertDialog.Builder b;
    private final b a;

    /**
     * Send is always shown as the neutral button. Cancel is added only when promptData.d is true,
     * and Always Send only when promptData.f is true.
     */
    public static i a(Activity activity, io.fabric.sdk.android.services.f.o promptData, a choiceCallback) {
        final b result = new b();
        final x strings = new x(activity, promptData);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final ScrollView scrollView = a(activity, strings.b());
        final DialogInterface.OnClickListener sendClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.a(true);
                dialog.dismiss();
            }
        };
        builder
            .setView(scrollView)
            .setTitle(strings.a())
            .setCancelable(false)
            .setNeutralButton(strings.c(), sendClickListener);
        if (promptData.d) {
            final DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.a(false);
                    dialog.dismiss();
                }
            };
            builder.setNegativeButton(strings.e(), cancelClickListener);
        }
        if (promptData.f) {
            final DialogInterface.OnClickListener alwaysSendClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The callback runs before the latch is released, so the choice is recorded
                    // before the waiting thread resumes.
                    choiceCallback.a(true);
                    result.a(true);
                    dialog.dismiss();
                }
            };
            builder.setPositiveButton(strings.d(), alwaysSendClickListener);
        }
        return new i(builder, result);
    }

    private i(AlertDialog.Builder builder, b result) {
        this.a = result;
        this.b = builder;
    }

    private static ScrollView a(Activity activity, String message) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        final int dp5 = a(scale, 5);

        final TextView textView = new TextView(activity);
        textView.setAutoLinkMask(Linkify.ALL);
        textView.setText(message);
        textView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        textView.setPadding(dp5, dp5, dp5, dp5);
        textView.setFocusable(false);

        final ScrollView scrollView = new ScrollView(activity);
        // Padding is given in dp and converted to pixels. At density 2.0, 14 dp becomes 28 px.
        scrollView.setPadding(a(scale, 14), a(scale, 2), a(scale, 10), a(scale, 12));
        scrollView.addView(textView);
        return scrollView;
    }

    public void a() {
        b.show();
    }

    /**
     * Blocks until a button is clicked. Calling it on the main thread would stop the click from
     * ever being delivered.
     */
    public void b() {
        a.b();
    }

    public boolean c() {
        return a.a();
    }

    /**
     * The result is truncated toward zero. For example, scale 1.5 and dip 5 give 7, not 7.5.
     */
    private static int a(float scale, int dip) {
        return (int) (scale * dip);
    }

    private static class b {
        /**
         * This is written before countDown(), so a thread returning from await() sees the value.
         */
        private boolean a = false;

        private final CountDownLatch b = new CountDownLatch(1);

        void a(boolean value) {
            this.a = value;
            this.b.countDown();
        }

        boolean a() {
            return this.a;
        }

        void b() {
            try {
                // An interrupt ends the wait early. c() then reports false if no button was
                // clicked.
                this.b.await();
            } catch (InterruptedException ie) {}
        }
    }

    interface a {
        void a(boolean always);
    }
}

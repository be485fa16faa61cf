// Stand-in for the Crashlytics crash library's send-prompt texts, taken from the prompt data.
package com.crashlytics.android.core;

import android.app.Activity;

import io.fabric.sdk.android.services.f.o;

class x {
    private final o promptData;

    public x(Activity activity, o promptData) {
        this.promptData = promptData;
    }

    /** The title. */
    public String a() {
        return promptData.a;
    }

    /** The message. */
    public String b() {
        return promptData.b;
    }

    /** The send button text. */
    public String c() {
        return promptData.c;
    }

    /** The always-send button text. */
    public String d() {
        return promptData.g;
    }

    /** The cancel button text. */
    public String e() {
        return promptData.e;
    }
}

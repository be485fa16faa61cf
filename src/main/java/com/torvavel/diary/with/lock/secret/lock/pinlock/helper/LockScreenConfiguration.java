/*
 * Holds fixed settings for PinLockFragment, made by chaining Builder setters and calling build,
 * which copies each builder field once. Any field left unset keeps the builder default: a 4-digit
 * code, empty left-button text with no listener, no fingerprint, and MODE_CREATE.
 */
package com.torvavel.diary.with.lock.secret.lock.pinlock.helper;

import android.content.Context;
import android.view.View;

/**
 * How PinLockFragment looks and behaves: code length, left button, fingerprint and mode.
 */
public class LockScreenConfiguration {

    public static final int MODE_CREATE = 0;
    public static final int MODE_AUTH = 1;

    private final int codeLength;
    private final String leftButtonText;
    private final View.OnClickListener leftButtonListener;
    private final boolean useFingerprint;
    /**
     * PinLockFragment maps MODE_AUTH to auth mode and any other value to create mode.
     */
    private final int mode;

    /**
     * Values are copied, so changing the builder after build does not change this object.
     */
    private LockScreenConfiguration(Builder builder) {
        codeLength = builder.codeLength;
        leftButtonText = builder.leftButtonText;
        leftButtonListener = builder.leftButtonListener;
        useFingerprint = builder.useFingerprint;
        mode = builder.mode;
    }

    public int getCodeLength() {
        return codeLength;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public View.OnClickListener getLeftButtonListener() {
        return leftButtonListener;
    }

    public boolean isUseFingerprint() {
        return useFingerprint;
    }

    public int getMode() {
        return mode;
    }

    public static class Builder {
        private int codeLength = 4;
        private String leftButtonText = "";
        /**
         * May stay null, in which case the left button gets no click listener.
         */
        private View.OnClickListener leftButtonListener;
        private boolean useFingerprint = false;
        private int mode = MODE_CREATE;

        public Builder(Context context) {
        }

        /**
         * No range check here; PinLockFragment draws one dot for each digit and waits for this
         * many digits.
         */
        public Builder setCodeLength(int codeLength) {
            this.codeLength = codeLength;
            return this;
        }

        /**
         * The button left of 0 on the keypad, shown while a PIN is asked for.
         */
        public Builder setLeftButton(String text, View.OnClickListener listener) {
            leftButtonText = text;
            leftButtonListener = listener;
            return this;
        }

        public Builder setUseFingerprint(boolean useFingerprint) {
            this.useFingerprint = useFingerprint;
            return this;
        }

        /**
         * MODE_CREATE (0) takes a new code, MODE_AUTH (1) checks the stored one.
         */
        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values, so one builder can make
         * several configurations.
         */
        public LockScreenConfiguration build() {
            return new LockScreenConfiguration(this);
        }
    }
}

package com.torvavel.diary.with.lock.secret.lock.pinlock.config;

/**
 * Shared state of the PIN screen.
 */
public class PinLockConfig {

    /**
     * What the PIN screen was opened for: "changePin" when the user changes the PIN.
     */
    public static String pinAction = "";
}

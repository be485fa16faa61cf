package com.torvavel.diary.with.lock.secret.lock.pinlock;

import android.content.Context;

import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

/**
 * Where the PIN lives: PinActivity stores the code that PinLockFragment hands over under
 * AppState.pinKey, as the plain digits.
 */
public class PinStorage {

    /**
     * The stored PIN as PinLockFragment compares it, or "" when no PIN is set.
     */
    public static String getEncodedPin(Context context) {
        return PrefUtils.getString(context, AppState.pinKey);
    }
}

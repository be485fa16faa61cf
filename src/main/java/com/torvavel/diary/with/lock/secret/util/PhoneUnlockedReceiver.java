/*
 * Logs user-present and screen-off broadcasts. On screen off it sets the shared
 * AppState.needsUnlock flag when AppState.isLockActive returns false, and otherwise leaves the
 * flag unchanged. Other actions do nothing.
 */
package com.torvavel.diary.with.lock.secret.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PhoneUnlockedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            // Phone is unlocked
            Log.e("PhoneUnlockedReceiver", "Phone unlocked");
        } else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) { // Phone is locked
            Log.e("PhoneUnlockedReceiver", "Phone locked");
            if(AppState.isLockActive(context) == false)
                AppState.needsUnlock = true;
        }
    }
}

package com.torvavel.diary.with.lock.secret;

import static com.torvavel.diary.with.lock.secret.UiSteps.app;
import static com.torvavel.diary.with.lock.secret.UiSteps.follow;
import static com.torvavel.diary.with.lock.secret.UiSteps.home;
import static com.torvavel.diary.with.lock.secret.UiSteps.idle;
import static com.torvavel.diary.with.lock.secret.UiSteps.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.torvavel.diary.with.lock.secret.activity.HomeActivity;
import com.torvavel.diary.with.lock.secret.activity.SecurityActivity;
import com.torvavel.diary.with.lock.secret.activity.SettingActivity;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps the lock tests share: the app's lock flags reset, a stored lock, and the security question
 * screen answered.
 */
final class LockFlow {
    static final String ANSWER = "Lisbon";

    static void resetFlags() {
        AppState.lockPending = false;
        AppState.needsUnlock = false;
        AppState.isSharing = false;
        AppState.pickingImage = false;
        AppState.isResetMode = false;
        AppState.isBackAllowed = false;
    }

    /** A lock as the app stores it: "pin" (pin key) or "pattern", with a question and answer. */
    static void storeLock(String lock, String secret) {
        PrefUtils.putString(app(), lock.equals("pin") ? AppState.pinKey : "pattern", secret);
        PrefUtils.putString(app(), "lock", lock);
        PrefUtils.putString(app(), AppState.securityQuestionKey, "City you were born in?");
        PrefUtils.putString(app(), AppState.securityAnswerKey, ANSWER);
    }

    /**
     * Opens the question screen {@code host} started for {@code requestCode}, picks the first
     * question where it asks for one, submits {@code answer} and hands the result back to the host.
     */
    static SecurityActivity answer(Activity host, int requestCode, String answer) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        SecurityActivity security = open(SecurityActivity.class, request.intent);
        Spinner questions = security.findViewById(R.id.spinner_d);
        if (questions.getVisibility() == android.view.View.VISIBLE) {
            questions.setSelection(1);
            idle();
        }
        ((EditText) security.findViewById(R.id.et_enteranswer)).setText(answer);
        security.findViewById(R.id.ln_submit).performClick();
        if (security.isFinishing()) {
            shadowOf(host).receiveResult(request.intent, shadowOf(security).getResultCode(), shadowOf(security).getResultIntent());
        }
        return security;
    }

    /** Settings opened from Home's drawer, its lock row tapped and item {@code item} chosen. */
    static SettingActivity settingsLockItem(int item) {
        HomeActivity home = home();
        home.findViewById(R.id.lnr_settings).performClick();
        SettingActivity settings = follow(home, SettingActivity.class);
        settings.findViewById(R.id.lnr_pin).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return settings;
    }

    /** Home's drawer "remove" confirmed with Yes: the lock screen that asks for the lock first. */
    static <T extends Activity> T removeFromDrawer(Class<T> lockScreen) {
        HomeActivity home = home();
        home.findViewById(R.id.lnr_remove_security).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return follow(home, lockScreen);
    }
}

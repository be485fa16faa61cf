/*
 * Robolectric tests for the PIN lock on PinActivity's keypad. PINs are typed by finding keypad
 * buttons through their text. Each test stores or creates a PIN, reaches PinActivity from Home,
 * Settings or the drawer, and checks the stored keys and whether the screen or SecurityActivity
 * finishes. Requests go to SecurityActivity through LockFlow.answer with code 111 when a PIN is
 * created and 112 in the forgot flow. The LockFlow flags are reset before every test.
 */
package com.torvavel.diary.with.lock.secret;

import static com.torvavel.diary.with.lock.secret.LockFlow.ANSWER;
import static com.torvavel.diary.with.lock.secret.LockFlow.answer;
import static com.torvavel.diary.with.lock.secret.LockFlow.removeFromDrawer;
import static com.torvavel.diary.with.lock.secret.LockFlow.settingsLockItem;
import static com.torvavel.diary.with.lock.secret.LockFlow.storeLock;
import static com.torvavel.diary.with.lock.secret.UiSteps.app;
import static com.torvavel.diary.with.lock.secret.UiSteps.follow;
import static com.torvavel.diary.with.lock.secret.UiSteps.home;
import static com.torvavel.diary.with.lock.secret.UiSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torvavel.diary.with.lock.secret.activity.HomeActivity;
import com.torvavel.diary.with.lock.secret.activity.PinActivity;
import com.torvavel.diary.with.lock.secret.activity.SecurityActivity;
import com.torvavel.diary.with.lock.secret.activity.SettingActivity;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The PIN lock created, asked for, changed, removed and reset through the security answer,
 * on PinActivity's keypad (PinLockFragment) as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    @Before
    public void setUp() {
        // Clears LockFlow's flags before every test, so no test depends on the lock state the one
        // before it left.
        LockFlow.resetFlags();
    }

    /**
     * Searches the view tree depth first and clicks the first Button whose text equals the given
     * text exactly. It returns true once clicked, so the search stops there, and false if no
     * button matches.
     */
    private static boolean click(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void type(PinActivity pin, String code) {
        for (char digit : code.toCharArray()) {
            // One click per character. "2468" presses the buttons labelled 2, 4, 6 and 8, in that
            // order.
            click(pin.findViewById(R.id.container_view), String.valueOf(digit));
        }
    }

    /** The lock screen Home opens on start when a PIN is stored. */
    private static PinActivity lockScreenOnStart() {
        storeLock("pin", "1234");
        return follow(home(), PinActivity.class);
    }

    @Test
    public void createPinFromSettingsWithQuestionAndAnswer() {
        // With no lock stored, settings item 0 opens PinActivity to create a PIN.
        PinActivity pin = follow(settingsLockItem(0), PinActivity.class);

        type(pin, "2468");
        // Typing the PIN alone stores nothing; it is written only after the security answer.
        assertFalse(PrefUtils.contains(app(), AppState.pinKey));
        answer(pin, 111, "Porto Alegre");

        assertEquals("pin", PrefUtils.getString(app(), "lock"));
        assertEquals("2468", PrefUtils.getString(app(), AppState.pinKey));
        assertEquals("Porto Alegre", PrefUtils.getString(app(), AppState.securityAnswerKey));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void securityAnswerShorterThanFiveCharactersIsRefused() {
        PinActivity pin = follow(settingsLockItem(0), PinActivity.class);
        type(pin, "2468");
        // "Rome" has four characters, so SecurityActivity stays open with a toast and the PIN is
        // not saved.
        SecurityActivity security = answer(pin, 111, "Rome");

        assertFalse(security.isFinishing());
        assertEquals(app().getString(R.string.password_more_than_five), ShadowToast.getTextOfLatestToast());
        assertFalse(PrefUtils.contains(app(), AppState.pinKey));
    }

    @Test
    public void lockScreenRefusesAWrongPinAndUnlocksWithTheRightOne() {
        PinActivity pin = lockScreenOnStart();

        type(pin, "4321");
        assertFalse(pin.isFinishing());
        type(pin, "1234");
        assertTrue(pin.isFinishing());
    }

    @Test
    public void changePinFromDrawerAsksTheOldOneFirst() {
        storeLock("pin", "1234");
        HomeActivity home = home();
        home.findViewById(R.id.lnr_change_security).performClick();
        PinActivity pin = follow(home, PinActivity.class);

        // Neither "5678" matches the stored PIN, so the stored PIN stays 1234.
        type(pin, "5678");
        type(pin, "5678");
        assertEquals("1234", PrefUtils.getString(app(), AppState.pinKey));
        // After the right old PIN, one entry of the new PIN is enough to store it.
        type(pin, "1234");
        type(pin, "5678");

        assertEquals("5678", PrefUtils.getString(app(), AppState.pinKey));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void removePinFromSettingsAsksThePinFirst() {
        storeLock("pin", "1234");
        // With a PIN stored, settings item 1 asks for confirmation first; the positive button
        // leads on to PinActivity.
        SettingActivity settings = settingsLockItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        PinActivity pin = follow(settings, PinActivity.class);

        type(pin, "1234");

        // Removing the PIN clears the PIN, the lock type and the security answer together.
        assertFalse(PrefUtils.contains(app(), AppState.pinKey));
        assertFalse(PrefUtils.contains(app(), "lock"));
        assertFalse(PrefUtils.contains(app(), AppState.securityAnswerKey));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void forgotPinSetsANewPinThatTheNextLockScreenAsksFor() {
        PinActivity pin = lockScreenOnStart();
        // "Forgot?" is a button on the keypad, so the same text search finds it.
        click(pin.findViewById(R.id.container_view), "Forgot?");
        // The upper-case answer is accepted, so the answer check ignores case.
        answer(pin, 112, ANSWER.toUpperCase());
        PinActivity reset = follow(pin, PinActivity.class);

        // One entry sets the new PIN on the reset screen.
        type(reset, "9090");
        assertEquals("9090", PrefUtils.getString(app(), AppState.pinKey));
        assertTrue(reset.isFinishing());

        PinActivity next = follow(home(), PinActivity.class);
        // The old PIN no longer unlocks.
        type(next, "1234");
        assertFalse(next.isFinishing());
        type(next, "9090");
        assertTrue(next.isFinishing());
    }

    @Test
    public void forgotPinOnTheRemoveScreenRemovesThePin() {
        storeLock("pin", "1234");
        PinActivity pin = removeFromDrawer(PinActivity.class);

        click(pin.findViewById(R.id.container_view), "Forgot?");
        // On the remove screen, a right answer removes the PIN instead of asking for a new one.
        answer(pin, 112, ANSWER);

        assertFalse(PrefUtils.contains(app(), AppState.pinKey));
        assertFalse(PrefUtils.contains(app(), "lock"));
        assertFalse(PrefUtils.contains(app(), AppState.securityAnswerKey));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void wrongSecurityAnswerIsRefused() {
        PinActivity pin = lockScreenOnStart();
        click(pin.findViewById(R.id.container_view), "Forgot?");
        SecurityActivity security = answer(pin, 112, "Madrid");

        assertFalse(security.isFinishing());
        // A wrong answer sets an error on the answer field and leaves both screens open and the
        // PIN unchanged.
        assertEquals("Doesn't match", ((EditText) security.findViewById(R.id.et_enteranswer)).getError().toString());
        assertFalse(pin.isFinishing());
        assertEquals("1234", PrefUtils.getString(app(), AppState.pinKey));
    }
}

/*
 * Robolectric tests for locking again when the user comes back to the app. Each test passes the
 * lock screen opened on start, then fakes a screen-off broadcast or ActivityManager's process and
 * task lists. It pauses and resumes a screen through its ActivityController, and checks whether
 * that screen starts the lock activity. Taking started intents with next() matters, because later
 * checks read only what was started after them.
 */
package com.torvavel.diary.with.lock.secret;

import static com.torvavel.diary.with.lock.secret.LockFlow.storeLock;
import static com.torvavel.diary.with.lock.secret.UiSteps.app;
import static com.torvavel.diary.with.lock.secret.UiSteps.home;
import static com.torvavel.diary.with.lock.secret.UiSteps.idle;
import static com.torvavel.diary.with.lock.secret.UiSteps.next;
import static com.torvavel.diary.with.lock.secret.UiSteps.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.torvavel.diary.with.lock.secret.activity.EditActivity;
import com.torvavel.diary.with.lock.secret.activity.HomeActivity;
import com.torvavel.diary.with.lock.secret.activity.PatternActivity;
import com.torvavel.diary.with.lock.secret.activity.PinActivity;
import com.torvavel.diary.with.lock.secret.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * A screen's onPause asks AppState whether the app is being left (screen off through
 * PhoneUnlockedReceiver, another app in front through ActivityManager); its onResume then opens
 * the lock screen. Moving between the app's own screens asks for no lock.
 */
@RunWith(RobolectricTestRunner.class)
public class RelockTest {

    @Before
    public void setUp() {
        // Clears LockFlow's flags before every test, so no test depends on the lock state the one
        // before it left.
        LockFlow.resetFlags();
    }

    /** Home after the app's start with a PIN stored, the PIN screen it opened on start passed. */
    private static ActivityController<HomeActivity> homeUnlocked() {
        storeLock("pin", "1234");
        ActivityController<HomeActivity> home = startHome();
        // Takes the PIN screen Home started on launch, so the later checks see only activities
        // started after it.
        next(home.get(), PinActivity.class);
        return home;
    }

    private static void screenOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling delivers the broadcast to the registered receivers before the caller pauses a
        // screen.
        idle();
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Test
    public void homeAsksForThePinWhenTheUserComesBackAfterTheScreenWentOff() {
        ActivityController<HomeActivity> home = homeUnlocked();

        screenOff();
        home.pause().resume();

        // The PIN screen opened on return carries an empty "remove" extra.
        assertEquals("", next(home.get(), PinActivity.class).getStringExtra("remove"));
    }

    @Test
    public void settingsAsksForThePatternWhenTheUserComesBackFromAnotherApp() {
        storeLock("pattern", "0124");
        HomeActivity home = home();
        home.findViewById(R.id.lnr_settings).performClick();
        // Builds Settings from the intent Home started and brings it up to resumed.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, next(home, SettingActivity.class)).setup();

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        // A cached importance while Settings pauses makes the app look left for another app.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activityManager()).setProcesses(Collections.singletonList(process));
        settings.pause();
        // The app is back in front before resume, which then opens the pattern lock.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        settings.resume();

        assertEquals("", next(settings.get(), PatternActivity.class).getStringExtra("from"));
    }

    @Test
    public void movingToAnotherScreenOfTheAppAsksForNoLock() {
        ActivityController<HomeActivity> home = homeUnlocked();

        home.get().findViewById(R.id.fab).performClick();
        // Going to EditActivity is a move inside the app, so Home's pause and resume start
        // nothing.
        next(home.get(), EditActivity.class);
        home.pause().resume();

        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void screenGoingOffOverTheLockScreenLeavesNoLockForLaterScreenChanges() {
        ActivityController<HomeActivity> home = homeUnlocked();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), PinActivity.class);
        // The lock screen is the top activity when the screen goes off. The task list is then
        // emptied, and Home's later pause and resume still start no lock.
        shadowOf(activityManager()).setTasks(Collections.singletonList(task));

        screenOff();
        shadowOf(activityManager()).setTasks(Collections.emptyList());
        home.pause().resume();

        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }
}

package com.torvavel.diary.with.lock.secret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torvavel.diary.with.lock.secret.activity.HomeActivity;
import com.torvavel.diary.with.lock.secret.activity.Splash_screen;
import com.torvavel.diary.with.lock.secret.util.AppState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Steps the tests take through the app: its own start, clicks, and the screens it opens. */
final class UiSteps {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher's splash screen, started as the app starts, with these permissions granted. */
    static Splash_screen launch(String... granted) {
        shadowOf(app()).grantPermissions(granted);
        return open(Splash_screen.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /**
     * The app's own start: the splash (storage granted) seeds the settings and opens Home after 4 s;
     * a stored lock makes Home open the lock screen.
     */
    static ActivityController<HomeActivity> startHome() {
        AppState.lockPending = false;
        AppState.themeColors.clear();
        AppState.themeTextColors.clear();
        Activity splash = launch(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next(splash, HomeActivity.class)).setup();
        idle();
        return home;
    }

    static HomeActivity home() {
        return startHome().get();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return activity;
    }

    /**
     * The screen the app started last, checked to be {@code type}; earlier starts nobody followed
     * (a lock screen Home opened) are dropped.
     */
    static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        shadowOf(from).clearNextStartedActivities();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen the given one asked for last, checked to be {@code type}. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        T activity = open(type, next(from, type));
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

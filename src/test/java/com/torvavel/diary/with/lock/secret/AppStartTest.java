/*
 * Robolectric tests of the first launch, starting the splash screen with or without storage
 * permissions. They check the statics, font and preferences set up on start, the fixed delay
 * before HomeActivity opens, and the permission request with what follows a grant, a denial or a
 * cancelled request. Calls to pause, to onRequestPermissionsResult and to resume come in the order
 * a real permission dialog causes.
 */
package com.torvavel.diary.with.lock.secret;

import static com.torvavel.diary.with.lock.secret.UiSteps.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.Settings;

import com.torvavel.diary.with.lock.secret.activity.HomeActivity;
import com.torvavel.diary.with.lock.secret.activity.Splash_screen;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * MainApplication.onCreate and the splash screen, launched from the manifest's launcher entry.
 * The application is created lazily so each test sees what its own onCreate did.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * AppState's lists are static and start-up adds to backgroundNames, so a list left over from
     * an earlier test would break the exact-list assertion.
     */
    @Before
    public void setUp() {
        AppState.backgroundNames.clear();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next start or
     * null, and the order of reads matters.
     */
    private static String nextScreen(Splash_screen splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startReadsBackgroundsSetsSerifSeedsSettingsAndOpensHomeAfterFourSeconds() throws Exception {
        Splash_screen splash = launch(WRITE, READ);
        Application app = RuntimeEnvironment.getApplication();

        assertEquals(Arrays.asList("bg1.png", "bg2.png", "bg3.png", "bg4.png", "bg5.png"), AppState.backgroundNames);
        assertEquals(Typeface.createFromAsset(app.getAssets(), "JosefinSansRegular.ttf"), Typeface.SERIF);
        assertNotEquals(Typeface.createFromAsset(app.getAssets(), "Serif.ttf"), Typeface.SERIF);
        assertEquals(Color.BLACK, PrefUtils.getInt(app, AppState.fontColorKey));
        assertEquals("Sans.ttf", PrefUtils.getString(app, "font_type"));
        assertEquals(1, PrefUtils.getInt(app, "theme_number"));
        assertEquals(18, PrefUtils.getInt(app, AppState.fontSizeKey));
        assertEquals(15, PrefUtils.getInt(app, AppState.TEXT_SIZE_KEY));
        assertEquals(2, PrefUtils.getInt(app, AppState.lineSpacingKey));
        // getBoolean gives false for a missing key too, so contains is what shows the default was
        // written as false rather than never stored.
        assertTrue(PrefUtils.contains(app, AppState.SECURITY_ENABLED_KEY));
        assertFalse(PrefUtils.getBoolean(app, AppState.SECURITY_ENABLED_KEY));
        assertTrue(PrefUtils.contains(app, "snow_type"));

        // With nothing started after 3900 ms and Home started after 100 ms more, the delay must be
        // more than 3900 and at most 4000 ms.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertNull(nextScreen(splash));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    /**
     * Grants READ only, so the splash finds WRITE missing; setup runs create, start and resume,
     * and four seconds of idling let the splash's delayed step run.
     */
    private static ActivityController<Splash_screen> splashWithoutWrite() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        ActivityController<Splash_screen> controller = Robolectric.buildActivity(Splash_screen.class).setup();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return controller;
    }

    @Test
    public void withoutStoragePermissionsSplashAsksUnder144AndOpensHomeOnceGranted() {
        ActivityController<Splash_screen> controller = splashWithoutWrite();
        Splash_screen splash = controller.get();

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(144, request.requestCode);
        assertEquals(new HashSet<>(Arrays.asList(WRITE)), new HashSet<>(Arrays.asList(request.requestedPermissions)));
        // Robolectric records the permission request as a started activity with this action; the
        // null after it shows that Home was not opened while WRITE was missing.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The permission dialog pauses the splash; the result comes before it resumes.
        controller.pause();
        splash.onRequestPermissionsResult(144, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        assertEquals(HomeActivity.class.getName(), nextScreen(splash));
        // Null here means Home was started once, and not again on resume.
        assertNull(nextScreen(splash));
    }

    @Test
    public void deniedOrCancelledStoragePermissionsOpenTheAppSettingsAndNotHome() {
        ActivityController<Splash_screen> controller = splashWithoutWrite();
        Splash_screen splash = controller.get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Drops the recorded request intent, so the first read in the loop sees only what the
        // results caused.
        shadowOf(splash).clearNextStartedActivities();

        // The dialog pauses the splash; denied, and then a cancelled request with empty results.
        for (int[] results : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}) {
            controller.pause();
            // An empty results array goes with an empty permissions array, the shape a cancelled
            // request takes.
            splash.onRequestPermissionsResult(144, results.length == 0 ? new String[0] : asked, results);
            controller.resume();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
            assertNull(nextScreen(splash));
        }
    }

    /**
     * The test stores a font size and font type before launch and expects both kept; text_size
     * must stay unwritten, so a stored setting skips the whole default block instead of only its
     * own key.
     */
    @Test
    public void seedingKeepsTheSettingsTheUserAlreadyChose() {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.putInt(app, AppState.fontSizeKey, 22);
        PrefUtils.putString(app, "font_type", "Pacifico.ttf");
        launch(WRITE, READ);

        assertEquals(22, PrefUtils.getInt(app, AppState.fontSizeKey));
        assertFalse(PrefUtils.contains(app, AppState.TEXT_SIZE_KEY));
        assertEquals("Pacifico.ttf", PrefUtils.getString(app, "font_type"));
    }
}

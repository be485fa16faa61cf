/*
 * Drives HomeActivity's drawer rows and the settings screen under Robolectric and checks the
 * intents they start, reading each one from the shadow of the activity or application that fired
 * it. A new Home is built before every test, so each test starts from Home's first screen. The
 * sign-in test follows the account picker's result, the stored email and the sign-in result
 * through to the Drive client, which it reads back by reflection with the field helper. The three
 * push tests call the app's opened handler directly, and one settings test checks which lock
 * screen a chosen item starts.
 */
package com.torvavel.diary.with.lock.secret;

import static com.torvavel.diary.with.lock.secret.UiSteps.click;
import static com.torvavel.diary.with.lock.secret.UiSteps.follow;
import static com.torvavel.diary.with.lock.secret.UiSteps.idle;
import static com.torvavel.diary.with.lock.secret.UiSteps.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.onesignal.aj;
import com.onesignal.av;
import com.torvavel.diary.with.lock.secret.activity.HomeActivity;
import com.torvavel.diary.with.lock.secret.activity.PatternActivity;
import com.torvavel.diary.with.lock.secret.activity.SettingActivity;
import com.torvavel.diary.with.lock.secret.activity.Splash_screen;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The drawer's outside services, push notifications and ads. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * The store's web page for this package. The share text must contain it, and rating falls back
     * to it when no store app can take the market link.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.torvavel.diary.with.lock.secret";
    private HomeActivity home;

    /**
     * Runs before each test, so each test drives a newly started Home.
     */
    @Before
    public void startApp() {
        home = home();
    }

    @Test
    public void rateShareAndPrivacyOpenTheirPages() {
        assertEquals("market://details?id=" + home.getPackageName(), next(click(home, R.id.lnr_rate_us)).getDataString());

        // Sharing is wrapped in a chooser, so the send intent and its text sit in the chooser's
        // EXTRA_INTENT.
        Intent chooser = next(click(home, R.id.lnr_share));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_PAGE));

        Activity settings = follow(click(home, R.id.lnr_settings), SettingActivity.class);
        TextView privacy = settings.findViewById(R.id.tv_privicy);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class)[0].onClick(privacy);
        // The first link span in the privacy text starts a view of its URL from the context of the
        // view it was tapped in, which is why the intent is read from settings and not from Home.
        assertEquals("https://example.com/privacy-policy", next(settings).getDataString());
    }

    @Test
    public void rateFallsBackToTheStoreWebPageWithoutAStoreApp() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for any intent
        // that no activity resolves, so the market link cannot start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web store page resolves, to a made-up browser, so the fallback view can start
        // and be read back.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);
        assertEquals(STORE_PAGE, next(click(home, R.id.lnr_rate_us)).getDataString());
    }

    @Test
    public void signInStoresTheAccountThenBuildsTheDriveClient() throws Exception {
        // With the default network state, tapping the email row asks for an account first.
        click(home, R.id.tv_user_email);
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());

        // Answers the picker the way AccountManager does, with the chosen name under
        // KEY_ACCOUNT_NAME. Home stores it under the "email" preference, shows it in the same row
        // and then starts the sign-in screen.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "writer@example.com"));
        assertEquals("writer@example.com", PrefUtils.getString(home, "email"));
        assertEquals("writer@example.com", ((TextView) home.findViewById(R.id.tv_user_email)).getText().toString());
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());

        // The sign-in screen answers with the signed-in account, as the served library reads it.
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("writer@example.com", "com.google"));
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // Runs the work left pending by the sign-in result before the client is read.
        idle();
        // Reads Home's private driveBackupService field and then that object's private drive
        // field. The field helper searches only the fields declared on each object's own class.
        Drive drive = field(field(home, "driveBackupService"), "drive");
        // The Drive client's request initializer is the account credential, so its selected
        // account name shows which account the client was built for.
        assertEquals("writer@example.com", ((GoogleAccountCredential) drive.getRequestFactory().getInitializer()).getSelectedAccountName());
    }

    @Test
    public void signInOfflineAsksForInternetAccess() {
        // A Wi-Fi network in the disconnected state becomes the active one, so the app's
        // connection check fails before any picker starts.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        click(home, R.id.tv_user_email);
        assertEquals("Make sure you have Internet Access", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void openedPushWithLaunchUrlOpensThatUrl() {
        // The string set on this nested field is the one the started view intent carries, so the
        // handler takes it as the address to open.
        aj opened = new aj();
        opened.a.d.k = "https://example.com/news";
        av.openedHandler.a(opened);
        // The handler starts its activity outside Home, so the intent is read from the
        // application's shadow.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void openedPushWhoseLaunchUrlNoAppOpensStartsTheApp() {
        // With activity checking on, a view of an unknown scheme cannot start, and the handler
        // starts Splash_screen instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        aj opened = new aj();
        opened.a.d.k = "unknown-scheme://news";
        av.openedHandler.a(opened);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Splash_screen.class.getName(), start.getComponent().getClassName());
    }

    @Test
    public void openedPushWithoutLaunchUrlOpensNothing() {
        // When the new object has no address set, the handler starts nothing.
        av.openedHandler.a(new aj());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withNoAdLoadedTheChosenLockScreenOpensAtOnce() {
        Activity settings = follow(click(home, R.id.lnr_settings), SettingActivity.class);
        // Tapping the lock row shows a list dialog. Clicking item 1, the second entry, picks the
        // lock type, and idle runs any work posted after the choice before the next intent is
        // read.
        click(settings, R.id.lnr_pin);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1);
        idle();
        Intent next = next(settings);
        assertNotNull(next);
        assertEquals(PatternActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("newPin", next.getStringExtra("what"));
    }

    // ---------------------------------------------------------------------------------------------

    private static Intent next(Activity activity) {
        // Takes the oldest intent the activity started that has not been read yet, and returns
        // null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself and not at its superclasses, and
        // it throws NoSuchFieldException when the name is absent. setAccessible lets private
        // fields be read.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}

/*
 * Robolectric tests for classes of the crash-report library, reached only through their
 * short-named members. Reports built on files in a temporary folder go through an h made from two
 * list-adding callbacks, and each must land in its own list. The prompt tests open an i dialog on
 * a real Activity and read its buttons through ShadowAlertDialog. After each show or click the
 * main looper is idled so that posted work has run before the next assertion.
 */
package com.crashlytics.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import io.fabric.sdk.android.services.f.o;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The crash-report library's routing, send prompt, marker file and invalid report. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * TemporaryFolder gives each test its own directory and deletes it afterwards, so the .cls
     * files and the marker do not carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportGoesToTheSenderForItsType() throws Exception {
        List<s> javaSent = new ArrayList<>();
        List<s> nativeSent = new ArrayList<>();
        h router = new h(javaSent::add, nativeSent::add);
        s javaReport = new s(new z("session-1", new File[]{folder.newFile("crash.cls")}));
        // Proxy.newProxyInstance makes an an whose g returns an.a.NATIVE and whose every other
        // method returns null.
        s nativeReport = new s((an) Proxy.newProxyInstance(an.class.getClassLoader(), new Class<?>[]{an.class},
                (proxy, method, args) -> method.getName().equals("g") ? an.a.NATIVE : null));

        assertTrue(router.a(javaReport));
        assertTrue(router.a(nativeReport));
        // List.of equality also proves that each report reached exactly one list, once.
        assertEquals(List.of(javaReport), javaSent);
        assertEquals(List.of(nativeReport), nativeSent);
    }

    @Test
    public void sendPromptWaitsForTheChosenButton() throws Exception {
        i prompt = showPrompt(new o("Send report?", "It crashed", "Send", true, "Don't send", false, "Always"), always -> { });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Don't send", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        // b runs on a second thread, and the loop waits until that thread is in WAITING, so the
        // click happens while b is blocked; isAlive fails the test instead of spinning forever if
        // b returns first.
        Thread waiting = new Thread(prompt::b);
        waiting.start();
        while (waiting.getState() != Thread.State.WAITING) {
            assertTrue(waiting.isAlive());
            Thread.yield();
        }
        // The click runs on the test thread and idle runs the posted handling; join waits at most
        // five seconds, so a thread that never wakes fails the isAlive check instead of hanging
        // the run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        waiting.join(5000);
        assertFalse(waiting.isAlive());
        assertFalse(prompt.c());
    }

    @Test
    public void alwaysSendTellsTheCallbackAndSends() {
        List<Boolean> remembered = new ArrayList<>();
        i prompt = showPrompt(new o("Send report?", "It crashed", "Send", false, "Don't send", true, "Always send"), remembered::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prompt.c());
        assertEquals(List.of(true), remembered);
    }

    @Test
    public void markerFileIsCreatedOnceFoundAndRemoved() throws Exception {
        File dir = folder.newFolder();
        // The asserts expect a to succeed only once, b to be true only while the file exists, and
        // c to succeed only once.
        m marker = new m("crash_marker", () -> dir);
        assertTrue(marker.a());
        assertTrue(new File(dir, "crash_marker").exists());
        assertTrue(marker.b());
        assertFalse(marker.a());
        assertTrue(marker.c());
        assertFalse(marker.b());
        assertFalse(marker.c());
    }

    @Test
    public void invalidReportDeletesAllItsFiles() throws Exception {
        File[] files = {folder.newFile("a.cls"), folder.newFile("a_meta.cls")};
        new z("session-2", files).f();
        assertFalse(files[0].exists());
        assertFalse(files[1].exists());
    }

    /**
     * Idles after a so the dialog is showing before callers fetch it with getLatestAlertDialog.
     */
    private static i showPrompt(o data, i.a callback) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        i prompt = i.a(activity, data, callback);
        prompt.a();
        idle();
        return prompt;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

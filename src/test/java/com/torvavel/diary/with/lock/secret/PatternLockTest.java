/*
 * Robolectric tests that drive the pattern lock through the app's own screens. Each test either
 * stores a lock with LockFlow or creates one, then reaches PatternActivity from Home, Settings or
 * the drawer. It draws patterns with synthetic touch events and checks the stored preferences and
 * whether the screen finishes. Patterns are written as strings of dot ids, so "0124" runs along
 * the top row and then drops to the centre dot.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torvavel.diary.with.lock.secret.activity.PatternActivity;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The pattern lock created, asked for, changed, removed and reset through the security
 * answer, drawn by touch on PatternActivity's 3x3 PatternLockView.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    @Before
    public void setUp() {
        // Clears LockFlow's flags before every test, so no test depends on the lock state the one
        // before it left.
        LockFlow.resetFlags();
    }

    /**
     * Drags a finger over the dots given by id (row * 3 + column) and lifts it, then lets the
     * screen handle the pattern (200 ms later).
     */
    private static void draw(PatternActivity screen, String dots) {
        View grid = screen.findViewById(R.id.patter_lock_view);
        long down = SystemClock.uptimeMillis();
        // The loop runs one step more than there are dots: a DOWN on the first dot, a MOVE for
        // each later dot, then an UP. Math.min clamps the index so the UP lands on the last dot
        // again. For "0124" that is DOWN on 0, MOVE on 1, 2 and 4, then UP on 4.
        for (int i = 0; i <= dots.length(); i++) {
            int dot = dots.charAt(Math.min(i, dots.length() - 1)) - '0';
            // Aims at the centre of the dot's cell, with column dot % 3 and row dot / 3. On a 300
            // px grid, dot 4 gives x = 300 * 1.5 / 3 = 150 and y = 150.
            float x = grid.getWidth() * (dot % 3 + 0.5f) / 3;
            float y = grid.getHeight() * (dot / 3 + 0.5f) / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the same down time, and event times step by 50 ms, so the view
            // sees one continuous drag rather than separate touches.
            MotionEvent event = MotionEvent.obtain(down, down + i * 50L, action, x, y, 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs main-looper work queued up to 200 ms ahead, so the screen's delayed handling of the
        // finished pattern happens before the caller asserts.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The lock screen Home opens on start when a pattern is stored. */
    private static PatternActivity lockScreenOnStart() {
        // With a pattern stored, Home opens PatternActivity as the lock screen on start, and
        // follow returns that screen.
        storeLock("pattern", "0124");
        return follow(home(), PatternActivity.class);
    }

    @Test
    public void createPatternFromSettingsDrawnTwiceWithQuestionAndAnswer() {
        // With no lock stored, settings item 1 opens PatternActivity to create a pattern.
        PatternActivity pattern = follow(settingsLockItem(1), PatternActivity.class);

        draw(pattern, "0124");
        // After the first drawing, the title asks for the same pattern again instead of saving it.
        assertEquals(app().getString(R.string.re_draw_pattern_confirm), ((TextView) pattern.findViewById(R.id.title_text_view)).getText().toString());
        draw(pattern, "0124");
        // The pattern is kept only once the security question and answer are given, after which
        // all three keys are written.
        answer(pattern, 111, "Porto Alegre");

        assertEquals("pattern", PrefUtils.getString(app(), "lock"));
        assertEquals("0124", PrefUtils.getString(app(), "pattern"));
        assertEquals("Porto Alegre", PrefUtils.getString(app(), AppState.securityAnswerKey));
        assertTrue(pattern.isFinishing());
    }

    @Test
    public void lockScreenRefusesAWrongPatternAndUnlocksWithTheRightOne() {
        PatternActivity pattern = lockScreenOnStart();

        // "0125" differs from the stored pattern only in its last dot, yet the lock screen stays
        // open.
        draw(pattern, "0125");
        assertFalse(pattern.isFinishing());
        draw(pattern, "0124");
        assertTrue(pattern.isFinishing());
    }

    @Test
    public void patternOfFewerThanFourDotsIsRefused() {
        PatternActivity pattern = lockScreenOnStart();

        // Three dots are too few: the screen stays open and shows the connect_dots toast.
        draw(pattern, "012");

        assertFalse(pattern.isFinishing());
        assertEquals(app().getString(R.string.connect_dots), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePatternFromSettingsAsksTheOldOneFirst() {
        storeLock("pattern", "0124");
        // With a pattern stored, settings item 0 opens PatternActivity to change it.
        PatternActivity pattern = follow(settingsLockItem(0), PatternActivity.class);

        // The first drawing is not the stored pattern. Only after "0124" is drawn do the next two
        // matching drawings save "3678".
        draw(pattern, "3678");
        draw(pattern, "0124");
        draw(pattern, "3678");
        draw(pattern, "3678");

        assertEquals("3678", PrefUtils.getString(app(), "pattern"));
        assertTrue(pattern.isFinishing());
    }

    @Test
    public void removePatternFromDrawerAsksThePatternFirst() {
        storeLock("pattern", "0124");
        PatternActivity pattern = removeFromDrawer(PatternActivity.class);

        draw(pattern, "0124");

        // Removing the lock clears the pattern, the lock type and the security answer together.
        assertFalse(PrefUtils.contains(app(), "pattern"));
        assertFalse(PrefUtils.contains(app(), "lock"));
        assertFalse(PrefUtils.contains(app(), AppState.securityAnswerKey));
        assertTrue(pattern.isFinishing());
    }

    @Test
    public void forgotPatternSetsANewPatternThatTheNextLockScreenAsksFor() {
        PatternActivity pattern = lockScreenOnStart();
        // The left button starts the forgot flow. A right answer leads on to a new
        // PatternActivity, where the new pattern is drawn twice.
        pattern.findViewById(R.id.mLeftButton).performClick();
        answer(pattern, 112, ANSWER);
        PatternActivity reset = follow(pattern, PatternActivity.class);

        draw(reset, "3678");
        draw(reset, "3678");

        assertEquals("3678", PrefUtils.getString(app(), "pattern"));
        assertTrue(reset.isFinishing());

        // Home's next start opens the lock screen again, and it accepts the new pattern.
        PatternActivity next = follow(home(), PatternActivity.class);
        draw(next, "3678");
        assertTrue(next.isFinishing());
    }

    @Test
    public void forgotPatternOnTheRemoveScreenRemovesThePattern() {
        storeLock("pattern", "0124");
        PatternActivity pattern = removeFromDrawer(PatternActivity.class);
        // On the remove screen, the forgot flow with a right answer removes the lock outright
        // instead of asking for a new pattern.
        pattern.findViewById(R.id.mLeftButton).performClick();
        answer(pattern, 112, ANSWER);

        assertFalse(PrefUtils.contains(app(), "pattern"));
        assertFalse(PrefUtils.contains(app(), "lock"));
        assertFalse(PrefUtils.contains(app(), AppState.securityAnswerKey));
        assertTrue(pattern.isFinishing());
    }
}

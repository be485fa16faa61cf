/*
 * Builds an EntrySaver over the application context with a listener that logs each callback into
 * calls. It then drives save and update with entries made by entry and compares the log. The
 * checks run on title, then content, then feeling, and each call adds exactly one item to the log.
 */
package com.torvavel.diary.with.lock.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.torvavel.diary.with.lock.secret.callback.EntryActionListener;
import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;
import com.torvavel.diary.with.lock.secret.database.model.DiaryEntry;
import com.torvavel.diary.with.lock.secret.entry.EntrySaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** EntrySaver: the order of its checks, and which callback each outcome of save and update reaches. */
@RunWith(RobolectricTestRunner.class)
public class EntrySaverTest {

    /**
     * Kept in call order: error messages as given, and success and failure as fixed labels.
     */
    private final List<String> calls = new ArrayList<>();
    private DiaryDatabaseHelper db;
    private EntrySaver saver;

    @Before
    public void setUp() {
        db = DiaryFlow.reset();
        saver = new EntrySaver(RuntimeEnvironment.getApplication(), new EntryActionListener() {
            public void onFieldError(String message) {
                calls.add(message);
            }

            public void onMoodError(String message) {
                calls.add(message);
            }

            public void onSaveSuccess() {
                calls.add("saved");
            }

            public void onSaveFailed() {
                calls.add("save failed");
            }

            public void onUpdateSuccess() {
                calls.add("updated");
            }

            public void onUpdateFailed() {
                calls.add("update failed");
            }
        });
    }

    @Test
    public void saveReportsOnlyTheFirstFailingCheckAndWritesNothing() {
        // Each entry passes one more check than the last: a null title, then the literal text
        // "null" as content, then feeling -1. Only the first failing check is reported for each
        // call.
        saver.save(entry(null, "", -1));
        saver.save(entry("Title", "null", -1));
        saver.save(entry("Title", "Text", -1));
        assertEquals(Arrays.asList("No title", "No content", "No feeling"), calls);
        assertTrue(db.getDiaryDates().isEmpty());
    }

    @Test
    public void saveReportsWhetherTheRowWasWritten() {
        saver.save(entry("Kept", "Text", 0));
        // Dropping the table makes the second insert fail, so save reports failure instead of
        // success.
        db.getWritableDatabase().execSQL("DROP TABLE " + DiaryEntry.TBL_DIARY);
        saver.save(entry("Lost", "Text", 0));
        assertEquals(Arrays.asList("saved", "save failed"), calls);
    }

    @Test
    public void updateChecksFirstThenReportsWhetherARowChanged() {
        long id = DiaryFlow.addEntry(CalendarDay.today(), "Old", 0);
        // Empty content fails the check before any write. Id + 1 has no row, so that update
        // changes nothing and reports failure, and the title stays "New" from the second call.
        saver.update(id, entry("New", "", 0));
        saver.update(id, entry("New", "Text", 0));
        saver.update(id + 1, entry("Other", "Text", 0));
        assertEquals(Arrays.asList("No content", "updated", "update failed"), calls);
        assertEquals("New", db.getDiary(id).title);
    }

    private static DiaryEntry entry(String title, String content, int feeling) {
        DiaryEntry entry = new DiaryEntry();
        entry.title = title;
        entry.content = content;
        entry.feeling = feeling;
        entry.dateSecond = CalendarDay.today().getDate().getTime();
        return entry;
    }
}

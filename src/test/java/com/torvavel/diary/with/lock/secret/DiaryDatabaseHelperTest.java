/*
 * Robolectric tests of DiaryDatabaseHelper that store entries through DiaryFlow.addEntry and read
 * them back by day, by id and with the "fav" filter. The last test writes an older database file
 * by hand before the helper's first query, to check that the upgrade keeps old rows and adds what
 * setFavorite needs.
 */
package com.torvavel.diary.with.lock.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;
import com.torvavel.diary.with.lock.secret.database.model.DiaryEntry;
import com.torvavel.diary.with.lock.secret.database.model.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** DiaryDatabaseHelper: the day query, photo replacement on update, the favourite flag, and the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DiaryDatabaseHelperTest {

    /**
     * JUnit builds a new instance for each test, so this initializer resets the app's statics and
     * takes a fresh helper before every test.
     */
    private final DiaryDatabaseHelper db = DiaryFlow.reset();

    @Test
    public void dayQueryReturnsThatDaysEntriesOnlyNewestFirst() {
        CalendarDay day = CalendarDay.today();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 1);
        DiaryFlow.addEntry(day, "Early", 0);
        DiaryFlow.addEntry(CalendarDay.from(next), "Tomorrow", 0);
        DiaryFlow.addEntry(day, "Late", 0);
        // addEntry waits for a new millisecond before each insert, so Late is stored after Early;
        // the expected list puts the newest first and leaves out Tomorrow's row.
        assertEquals(Arrays.asList("Late", "Early"), titles(db.getDiaries(day.getDate().getTime(), "all")));
    }

    @Test
    public void updateReplacesThePhotosOfThatEntryOnly() {
        long changed = DiaryFlow.addEntry(CalendarDay.today(), "Changed", 0, "/p/1.jpg", "/p/2.jpg");
        long other = DiaryFlow.addEntry(CalendarDay.today(), "Other", 0, "/p/3.jpg");
        DiaryEntry entry = db.getDiary(changed);
        // Drops /p/1.jpg and adds /p/4.jpg on the loaded entry, so the update must store exactly
        // the entry's photo list while the other entry keeps /p/3.jpg.
        entry.photos.remove(0);
        entry.photos.add(new Photo(0, 0, "/p/4.jpg"));
        db.updateDiary(changed, entry);
        assertEquals(Arrays.asList("/p/2.jpg", "/p/4.jpg"), urls(db.getDiary(changed)));
        assertEquals(Arrays.asList("/p/3.jpg"), urls(db.getDiary(other)));
    }

    @Test
    public void favouriteFlagPutsAnEntryOnTheFavouritesListAndTakesItOff() {
        long id = DiaryFlow.addEntry(CalendarDay.today(), "Liked", 0);
        DiaryFlow.addEntry(CalendarDay.today(), "Plain", 0);
        db.setFavorite(id, 1);
        // Passing 0L as the date with "fav" still returns today's entry, so the date must not
        // narrow this filter.
        assertEquals(Arrays.asList("Liked"), titles(db.getDiaries(0L, "fav")));
        db.setFavorite(id, 0);
        assertTrue(db.getDiaries(0L, "fav").isEmpty());
    }

    @Test
    public void upgradeKeepsThePhotosAndGivesAnOlderDiaryTableItsFontAndFavouriteColumns() {
        SQLiteDatabase old = UiSteps.app().openOrCreateDatabase("DiaryWithLock.db", 0, null);
        old.execSQL("create table tbl_Diary (id INTEGER PRIMARY KEY NOT NULL, date_second INTEGER NOT NULL, title TEXT, content TEXT, feeling INTEGER, time_second INTEGER)");
        old.execSQL("create table tbl_Photo (id INTEGER PRIMARY KEY NOT NULL, id_photo INTEGER NOT NULL, url TEXT)");
        // The photo row's id_photo is 1, the same as the diary row's explicit id, and the test
        // expects getDiary(1) to return that photo after the upgrade.
        old.execSQL("insert into tbl_Diary values (?, ?, ?, ?, ?, ?)", new Object[]{1, 0, "Kept", "text", 3, 0});
        old.execSQL("insert into tbl_Photo (id_photo, url) values (?, ?)", new Object[]{1, "/p/1.jpg"});
        old.setVersion(16);
        old.close();
        assertEquals(Arrays.asList("/p/1.jpg"), urls(db.getDiary(1)));
        // The favourite flag needs a column that the version-16 table lacks, so this passes only
        // if the upgrade added it.
        db.setFavorite(1, 1);
        assertEquals(Arrays.asList("Kept"), titles(db.getDiaries(0L, "fav")));
    }

    private static List<String> titles(List<DiaryEntry> entries) {
        List<String> titles = new ArrayList<>();
        for (DiaryEntry entry : entries) {
            titles.add(entry.title);
        }
        return titles;
    }

    private static List<String> urls(DiaryEntry entry) {
        List<String> urls = new ArrayList<>();
        for (Photo photo : entry.photos) {
            urls.add(photo.url);
        }
        return urls;
    }
}

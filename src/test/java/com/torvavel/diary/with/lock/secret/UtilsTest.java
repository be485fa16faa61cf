/*
 * Checks the app's static helpers under Robolectric against fixed inputs: date naming and
 * formatting, the blank-text rule, the album comparator and the media-store album queries. The
 * media test writes real files to a temporary folder and registers FakeMediaStore for the "media"
 * authority with rows that point at them, so the helpers' file checks see real sizes.
 */
package com.torvavel.diary.with.lock.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.torvavel.diary.with.lock.secret.util.AppUtils;
import com.torvavel.diary.with.lock.secret.util.HashMapComparator;
import com.torvavel.diary.with.lock.secret.util.ImageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/** The app's helpers and their rules. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The Robolectric application, used for resource and content-resolver lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appUtilsNamesWeekdaysFormatsTimesAndLoadsMoods() {
        TimeZone zone = TimeZone.getDefault();
        // Pinned to UTC so the expected texts hold, and restored in finally for the tests that
        // follow.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("Thursday", AppUtils.getWeekdayName(context, "17/12/2026"));
            assertEquals("Sunday", AppUtils.getWeekdayName(context, "20/12/2026"));
            // 1797499800000 ms is 20804 whole days plus 34200 s after the epoch, which is
            // 17/12/2026 at 09:30 in UTC.
            assertEquals("09:30 17/12/2026", AppUtils.formatTimestamp("1797499800000", "HH:mm dd/MM/yyyy", AppUtils.dateTimeFormat));
        } finally {
            TimeZone.setDefault(zone);
        }
        AppUtils.loadMoodResources(context, 2);
        assertEquals(23, AppUtils.moodNames.length);
        assertEquals(23, AppUtils.moodIcons.length);
        assertEquals(R.drawable.img23, (int) AppUtils.moodIcons[22]);
    }

    @Test
    public void blankMeansNullEmptyOrTheTextNullButNotSpaces() {
        assertTrue(AppUtils.isBlank(null));
        assertTrue(AppUtils.isBlank(""));
        assertTrue(AppUtils.isBlank("null"));
        assertFalse(AppUtils.isBlank(" "));
        assertFalse(AppUtils.isBlank("Dear diary"));
    }

    @Test
    public void albumsSortByCountAsNumberAndByOtherKeysAsTextIgnoringCase() {
        HashMap<String, String> nine = album("beach", 9);
        HashMap<String, String> ten = album("Camera", 10);
        HashMap<String, String> two = album("alps", 2);
        // Under "int count" the counts compare as numbers, 2 < 9 < 10; "ASC" and "asc" both sort
        // ascending, and "dsc" sorts descending.
        assertEquals(Arrays.asList(two, nine, ten), sorted(new HashMapComparator("int count", "ASC"), ten, nine, two));
        assertEquals(Arrays.asList(ten, nine, two), sorted(new HashMapComparator("int count", "dsc"), two, ten, nine));
        // Names compare ignoring case, giving alps < beach < Camera, although 'C' comes before
        // lowercase letters in plain text order.
        assertEquals(Arrays.asList(two, nine, ten), sorted(new HashMapComparator("album_name", "asc"), ten, two, nine));
        assertEquals(Arrays.asList(ten, nine, two), sorted(new HashMapComparator("album_name", "dsc"), nine, two, ten));
        // "timestamp" holds text, so "10" comes before "9".
        assertEquals(Arrays.asList(ten, two, nine), sorted(new HashMapComparator("timestamp", "asc"), nine, ten, two));
    }

    @Test
    public void albumCountsSkipMissingAndEmptyImagesAndPickTheLastGoodOne() throws Exception {
        File first = image("a.jpg", 3);
        File empty = image("b.jpg", 0);
        File last = image("c.jpg", 5);
        FakeMediaStore media = new FakeMediaStore();
        for (String path : new String[]{first.getPath(), empty.getPath(), last.getPath(), folder.getRoot() + "/gone.jpg"}) {
            // Four "Trips" rows: a 3-byte file, an empty file, a 5-byte file and a path with no
            // file; the "Other" row must not count toward Trips.
            media.rows.add(new String[]{path, "Trips", "1797500000"});
        }
        media.rows.add(new String[]{first.getPath(), "Other", "1797500000"});
        ShadowContentResolver.registerProviderInternal("media", media);

        // The formatted count includes all four Trips rows, while countValidImages keeps only the
        // two files that exist and are non-empty, and the path returned is c.jpg, the last good
        // row.
        assertEquals("(4)", ImageUtils.formatImageCount(context, "Trips"));
        assertEquals(2, ImageUtils.countValidImages(context, "Trips"));
        assertEquals(last.getPath(), ImageUtils.getFirstImagePath(context, "Trips"));
        assertEquals("", ImageUtils.getFirstImagePath(context, "Nowhere"));
        assertEquals("", ImageUtils.formatShortDate(""));
        // Every cursor the provider handed out must have been closed by the helpers.
        for (Cursor cursor : media.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static HashMap<String, String> album(String name, int count) {
        // The count is passed both as text and as an int, so the same albums can be sorted as
        // numbers or as strings.
        return ImageUtils.buildAlbumInfo(name, "/x/" + name + ".jpg", String.valueOf(count), "", "(" + count + ")", count);
    }

    @SafeVarargs
    @SuppressWarnings("unchecked")
    private static List<HashMap<String, String>> sorted(HashMapComparator order, HashMap<String, String>... albums) {
        // Copies into a new list so sorting leaves the varargs array in the caller's order.
        List<HashMap<String, String>> list = new ArrayList<>(Arrays.asList(albums));
        list.sort(order);
        return list;
    }

    private File image(String name, int bytes) throws Exception {
        File file = folder.newFile(name);
        // The file holds that many zero bytes; TemporaryFolder deletes it after the test.
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }
}

/*
 * Exercises the per-row popup menu of the entry lists on Home and FavoritesActivity, and checks
 * each action against the store, the list and the calendar marks. The helpers open the first row's
 * menu, fire an item through the menu's listener and answer the delete dialog, and each then runs
 * pending work with idle. Entries come from DiaryFlow.addEntry, whose last argument sets the fav
 * flag.
 */
package com.torvavel.diary.with.lock.secret;

import static com.torvavel.diary.with.lock.secret.UiSteps.follow;
import static com.torvavel.diary.with.lock.secret.UiSteps.home;
import static com.torvavel.diary.with.lock.secret.UiSteps.idle;
import static com.torvavel.diary.with.lock.secret.UiSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.torvavel.diary.with.lock.secret.activity.EditActivity;
import com.torvavel.diary.with.lock.secret.activity.FavoritesActivity;
import com.torvavel.diary.with.lock.secret.activity.HomeActivity;
import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The row menu of the entry lists (menu_note), on Home and on the favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class EntryListTest {

    /**
     * Created anew for each test, so the store is emptied before each one.
     */
    private final DiaryDatabaseHelper db = DiaryFlow.reset();

    @Test
    public void homeRowMenuViewsFavouritesSharesAndDeletesAfterConfirmation() throws Exception {
        long id = DiaryFlow.addEntry(CalendarDay.today(), "Walk", 0);
        HomeActivity home = home();

        PopupMenu menu = openMenu(home);
        // For an entry that is not a favourite, the first item reads "Add to favorites". Choosing
        // it sets fav to 1 and shows the row's heart.
        assertEquals("Add to favorites", menu.getMenu().getItem(0).getTitle().toString());
        choose(menu, R.id.nav_fav);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getDiary(id).fav);
        assertEquals(View.VISIBLE, DiaryFlow.row(home, R.id.rv_notes, 0).findViewById(R.id.iv_fav).getVisibility());

        choose(openMenu(home), R.id.nav_view);
        EditActivity view = follow(home, EditActivity.class);
        assertEquals("Walk", text(view, R.id.et_title));
        assertFalse(view.findViewById(R.id.et_title).isEnabled());

        // Sharing starts a chooser. Its EXTRA_INTENT holds the send intent, whose text has the
        // title and the content DiaryFlow gave this entry, "Walk text".
        choose(openMenu(home), R.id.nav_share);
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\nTitle:- Walk\nDescription:- Walk text"));

        MaterialCalendarView calendar = home.findViewById(R.id.calendarView);
        // Cancelling the delete leaves the row in place, so getDiary still returns its id, and
        // today's calendar mark stays.
        choose(openMenu(home), R.id.nav_delete);
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(id, db.getDiary(id).id);
        assertTrue(DiaryFlow.marked(calendar, CalendarDay.today()));
        choose(openMenu(home), R.id.nav_delete);
        // After Yes, getDiary returns an entry whose id is 0. The empty-list label shows, and
        // today's mark goes because no entry is left on that day.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.getDiary(id).id);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_diary).getVisibility());
        assertFalse(DiaryFlow.marked(calendar, CalendarDay.today()));
    }

    @Test
    public void favouritesScreenListsOnlyFavouritesWithTheSameMenu() throws Exception {
        DiaryFlow.addEntry(CalendarDay.today(), "Plain", 0);
        // Only the second entry is a favourite and it is on another day, yet the favourites screen
        // lists it while Home shows today.
        long id = DiaryFlow.addEntry(DiaryFlow.otherDay(), "Loved", 1);
        HomeActivity home = home();
        home.findViewById(R.id.iv_fav).performClick();
        FavoritesActivity favourites = follow(home, FavoritesActivity.class);

        assertEquals("Loved", text(DiaryFlow.row(favourites, R.id.rv_notes, 0), R.id.tv_title));
        assertEquals(1, ((RecyclerView) favourites.findViewById(R.id.rv_notes)).getAdapter().getItemCount());
        PopupMenu menu = openMenu(favourites);
        // On this screen the first menu item reads "Remove from favorites". Choosing it clears
        // fav, and with no favourite left the empty label shows.
        assertEquals("Remove from favorites", menu.getMenu().getItem(0).getTitle().toString());
        choose(menu, R.id.nav_fav);

        assertEquals(0, db.getDiary(id).fav);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tv_no_diary).getVisibility());
    }

    @Test
    public void rowHeartsKeepTheirColourAfterTheEditorWasOpened() throws Exception {
        DiaryFlow.addEntry(CalendarDay.today(), "Loved", 1);
        HomeActivity home = home();
        // The editor is opened and left behind Home before the favourites screen opens, so the
        // check covers rows drawn after it.
        home.findViewById(R.id.fab).performClick();
        follow(home, EditActivity.class);
        home.findViewById(R.id.iv_fav).performClick();
        FavoritesActivity favourites = follow(home, FavoritesActivity.class);

        // getColorFilter returns null when no colour filter is set on the drawable, so neither
        // heart carries a tint.
        assertNull(heart(home).getColorFilter());
        assertNull(heart(favourites).getColorFilter());
    }

    private static Drawable heart(Activity activity) {
        return ((ImageView) DiaryFlow.row(activity, R.id.rv_notes, 0).findViewById(R.id.iv_fav)).getDrawable();
    }

    private static PopupMenu openMenu(Activity activity) {
        // Only the first row is used, and the popup Robolectric recorded last is the one this tap
        // showed.
        DiaryFlow.row(activity, R.id.rv_notes, 0).findViewById(R.id.iv_more).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu menu, int itemId) {
        // Calls the menu's listener with the item directly, as a tap on that item would, without
        // showing the popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    private static void confirm(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Every delete asks the same question before the given button is pressed.
        assertEquals("Are you sure you want to delete this note ?", shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        idle();
    }
}

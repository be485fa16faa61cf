/*
 * Drives Home and EditActivity under Robolectric and checks both the screens and the rows that
 * DiaryDatabaseHelper stores. One test writes a new entry for a chosen day. It first shows that an
 * empty title is refused, then checks the stored row's fields and Home's list. The other test
 * opens a stored entry read-only, edits it and saves it through the dialog shown on leaving.
 */
package com.torvavel.diary.with.lock.secret;

import static com.torvavel.diary.with.lock.secret.UiSteps.click;
import static com.torvavel.diary.with.lock.secret.UiSteps.follow;
import static com.torvavel.diary.with.lock.secret.UiSteps.home;
import static com.torvavel.diary.with.lock.secret.UiSteps.idle;
import static com.torvavel.diary.with.lock.secret.UiSteps.startHome;
import static com.torvavel.diary.with.lock.secret.UiSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.torvavel.diary.with.lock.secret.activity.EditActivity;
import com.torvavel.diary.with.lock.secret.activity.HomeActivity;
import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;
import com.torvavel.diary.with.lock.secret.database.model.DiaryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Writing a new entry from Home's + button, and opening, editing and leaving an entry. */
@RunWith(RobolectricTestRunner.class)
public class EditEntryTest {

    /**
     * JUnit builds a new instance for every test, so this initializer resets the diary store
     * before each one and returns its helper.
     */
    private final DiaryDatabaseHelper db = DiaryFlow.reset();

    @Test
    public void newEntryIsSavedForTheSelectedDayAndAnEmptyTitleIsRefused() throws Exception {
        CalendarDay day = DiaryFlow.otherDay();
        ActivityController<HomeActivity> home = startHome();
        // Selecting the day before pressing the + button makes the editor save for that day, and
        // the queries by that day's time then check the result.
        DiaryFlow.clickDay(home.get().findViewById(R.id.calendarView), day);
        home.get().findViewById(R.id.fab).performClick();
        EditActivity edit = follow(home.get(), EditActivity.class);

        edit.findViewById(R.id.iv_save).performClick();
        assertEquals("No title", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // After the refusal, the day still has no row at all.
        assertTrue(db.getDiaries(day.getDate().getTime(), "all").isEmpty());

        ((EditText) edit.findViewById(R.id.et_title)).setText("Trip");
        ((EditText) edit.findViewById(R.id.et_content)).setText("By the sea");
        click(edit, R.id.cv_mood);
        DialogFragment moods = (DialogFragment) edit.getFragmentManager().findFragmentByTag("Dialog Fragment");
        RecyclerView moodList = moods.getView().findViewById(R.id.rv_mood);
        // Position 4 in the mood list is "Calm", and the saved feeling is that same position, 4.
        moodList.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("Calm", text(edit, R.id.et_mood));
        // The favourite toggle makes the saved row's fav 1.
        edit.findViewById(R.id.lbFav).performClick();
        edit.findViewById(R.id.iv_save).performClick();

        assertTrue(edit.isFinishing());
        List<DiaryEntry> saved = db.getDiaries(day.getDate().getTime(), "all");
        assertEquals(1, saved.size());
        assertEquals("Trip", saved.get(0).title);
        assertEquals("By the sea", saved.get(0).content);
        assertEquals(4, saved.get(0).feeling);
        assertEquals(1, saved.get(0).fav);
        // Pausing and resuming Home, as happens when the editor closes over it, brings the new
        // entry into the list.
        home.pause().resume();
        assertEquals("Trip", text(DiaryFlow.row(home.get(), R.id.rv_notes, 0), R.id.tv_title));
    }

    @Test
    public void openedEntryIsReadOnlyUntilEditAndLeavingWithChangesAsksToSave() throws Exception {
        long id = DiaryFlow.addEntry(CalendarDay.today(), "Old", 0);
        HomeActivity home = home();
        // Tapping the row's view area opens the entry in the editor with its fields disabled.
        DiaryFlow.row(home, R.id.rv_notes, 0).findViewById(R.id.lnr_view).performClick();
        EditActivity edit = follow(home, EditActivity.class);
        EditText title = edit.findViewById(R.id.et_title);
        assertEquals("Old", title.getText().toString());
        assertFalse(title.isEnabled());

        edit.findViewById(R.id.iv_edit).performClick();
        assertTrue(title.isEnabled());
        title.setText("New");
        // Going back after a change does not leave at once but asks whether to save. Yes writes
        // the new title to the same row id.
        edit.findViewById(R.id.iv_back).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to save this diary?", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(edit.isFinishing());
        assertEquals("New", db.getDiary(id).title);
    }
}

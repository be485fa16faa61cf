package com.torvavel.diary.with.lock.secret;

import static com.torvavel.diary.with.lock.secret.UiSteps.app;
import static com.torvavel.diary.with.lock.secret.UiSteps.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;
import com.torvavel.diary.with.lock.secret.database.model.DiaryEntry;
import com.torvavel.diary.with.lock.secret.database.model.Photo;
import com.torvavel.diary.with.lock.secret.decorator.EventDecorator;
import com.torvavel.diary.with.lock.secret.util.AppState;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** Steps the diary tests share: the app's statics reset, entries stored, the calendar and the lists. */
final class DiaryFlow {

    private DiaryFlow() {
    }

    /** Forgets what an earlier test left in the app's statics (database helper, shared lists, flags); returns a fresh database helper. */
    static DiaryDatabaseHelper reset() {
        ReflectionHelpers.setStaticField(DiaryDatabaseHelper.class, "instance", null);
        AppState.diaryEntries.clear();
        AppState.notes.clear();
        AppState.selectedImagePaths.clear();
        AppState.pickedPaths.clear();
        AppState.selectedDay = null;
        AppState.lockPending = false;
        AppState.isSharing = false;
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return DiaryDatabaseHelper.getInstance(app());
    }

    /** A day of this month other than today. */
    static CalendarDay otherDay() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        return CalendarDay.from(cal);
    }

    /** Stores an entry through the app's database helper, as the editor does; returns its id. */
    static long addEntry(CalendarDay day, String title, int fav, String... photoUrls) {
        // The helper takes the clock's millisecond as the new id: wait for a fresh one.
        long last = Calendar.getInstance().getTimeInMillis();
        while (Calendar.getInstance().getTimeInMillis() == last) {
            Thread.yield();
        }
        DiaryEntry entry = new DiaryEntry();
        entry.title = title;
        entry.content = title + " text";
        entry.feeling = 3;
        entry.fav = fav;
        entry.font = "Sans.ttf";
        entry.timeSecond = Calendar.getInstance().getTimeInMillis();
        for (String url : photoUrls) {
            Photo photo = new Photo();
            photo.url = url;
            entry.photos.add(photo);
        }
        return DiaryDatabaseHelper.getInstance(app()).insertDiary(day.getDate().getTime(), entry);
    }

    /** Clicks the calendar's day cell for this date, as a finger would. */
    static void clickDay(View calendar, CalendarDay day) throws Exception {
        View cell = findDay(calendar, day);
        cell.performClick();
        idle();
    }

    private static View findDay(View view, CalendarDay day) throws Exception {
        if (view.getClass().getSimpleName().equals("DayView") && view.getVisibility() == View.VISIBLE) {
            java.lang.reflect.Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (day.equals(getDate.invoke(view))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDay(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether an EventDecorator on the calendar marks this day as holding entries. */
    static boolean marked(MaterialCalendarView calendar, CalendarDay day) throws Exception {
        Field field = MaterialCalendarView.class.getDeclaredField("dayViewDecorators");
        field.setAccessible(true);
        for (Object decorator : (List<?>) field.get(calendar)) {
            if (decorator instanceof EventDecorator && ((EventDecorator) decorator).shouldDecorate(day)) {
                return true;
            }
        }
        return false;
    }

    /** The row view at this position of a RecyclerView, laid out. */
    static View row(Activity activity, int listId, int position) {
        idle();
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

package com.torvavel.diary.with.lock.secret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.torvavel.diary.with.lock.secret.activity.HomeActivity;
import com.torvavel.diary.with.lock.secret.activity.Splash_screen;
import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;
import com.torvavel.diary.with.lock.secret.database.model.DiaryEntry;
import com.torvavel.diary.with.lock.secret.database.model.Photo;
import com.torvavel.diary.with.lock.secret.util.AppState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Steps the diary tests share: a fresh start through the splash into Home, and following the app's own intents. */
final class DiaryFlow {

    private DiaryFlow() {
    }

    /** Forgets what an earlier test left in the app's statics (database helper, shared lists, flags). */
    static void reset() throws Exception {
        Field instance = DiaryDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppState.diaryEntries.clear();
        AppState.notes.clear();
        AppState.selectedImagePaths.clear();
        AppState.pickedPaths.clear();
        AppState.selectedDay = null;
        AppState.lockPending = false;
        AppState.isSharing = false;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Launches the launcher activity and lets the splash run on into Home. */
    static ActivityController<HomeActivity> startHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Splash_screen.class, launch).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        idle();
        return home;
    }

    /** Builds the activity that the app's last startActivity(ForResult) call asked for. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
        return DiaryDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertDiary(day.getDate().getTime(), entry);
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

    /** The row view at this position of a RecyclerView, laid out. */
    static View row(Activity activity, int listId, int position) {
        idle();
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

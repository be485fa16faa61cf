/*
 * Seeds the store through DiaryFlow, starts Home and checks the calendar marks, the two date
 * labels, the list for the selected day and the today button.
 */
package com.torvavel.diary.with.lock.secret;

import static com.torvavel.diary.with.lock.secret.UiSteps.home;
import static com.torvavel.diary.with.lock.secret.UiSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.torvavel.diary.with.lock.secret.activity.HomeActivity;
import com.torvavel.diary.with.lock.secret.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Home's calendar marks, date labels, the selected day's entries and the today button. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Empties the store before each test, so only the entries each test seeds exist.
        DiaryFlow.reset();
    }

    @Test
    public void marksDaysWithEntriesAndListsTheSelectedDay() throws Exception {
        CalendarDay day = DiaryFlow.otherDay();
        CalendarDay today = CalendarDay.today();
        DiaryFlow.addEntry(day, "Picnic", 0);
        HomeActivity home = home();
        MaterialCalendarView calendar = home.findViewById(R.id.calendarView);

        // Formatted in the default locale: %tA is the weekday, %tB the month name, %te the day of
        // the month without padding and %tY the year in at least four digits. %< reuses the same
        // date.
        assertEquals(String.format("Today's date:- %tA, %<tB %<te %<tY", today.getDate()), text(home, R.id.tv_today_date));
        assertEquals(String.format("Selected date:- %tB %<te %<tY", today.getDate()), text(home, R.id.tv_select_date));
        // Home opens on today, which has no entry, so the empty label shows while the other day's
        // entry only marks the calendar.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_diary).getVisibility());
        assertTrue(DiaryFlow.marked(calendar, day));
        assertFalse(DiaryFlow.marked(calendar, today));

        DiaryFlow.clickDay(calendar, day);
        assertEquals(String.format("Selected date:- %tB %<te %<tY", day.getDate()), text(home, R.id.tv_select_date));
        assertEquals(View.GONE, home.findViewById(R.id.tv_no_diary).getVisibility());
        assertEquals("Picnic", text(DiaryFlow.row(home, R.id.rv_notes, 0), R.id.tv_title));
    }

    @Test
    public void todayButtonSelectsOnlyTodayAndShowsItsEntries() throws Exception {
        CalendarDay day = DiaryFlow.otherDay();
        CalendarDay today = CalendarDay.today();
        DiaryFlow.addEntry(day, "Picnic", 0);
        DiaryFlow.addEntry(today, "Walk", 0);
        HomeActivity home = home();
        MaterialCalendarView calendar = home.findViewById(R.id.calendarView);
        DiaryFlow.clickDay(calendar, day);
        // Moving the calendar back a month lets the test check that the today button also brings
        // the shown month back to today's.
        calendar.goToPrevious();

        home.findViewById(R.id.iv_today).performClick();
        assertEquals("Current", ShadowToast.getTextOfLatestToast());
        // Only today stays selected, and the day chosen earlier is cleared. The selection is also
        // kept in AppState.selectedDay.
        assertEquals(Collections.singletonList(today), calendar.getSelectedDates());
        assertEquals(today.getMonth(), calendar.getCurrentDate().getMonth());
        assertEquals(today, AppState.selectedDay);
        assertEquals(String.format("Selected date:- %tB %<te %<tY", today.getDate()), text(home, R.id.tv_select_date));
        assertEquals("Walk", text(DiaryFlow.row(home, R.id.rv_notes, 0), R.id.tv_title));
    }

}

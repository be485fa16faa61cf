/*
 * Highlights one calendar day, today by default, with bold, black text enlarged 1.4 times;
 * setSelectedDay moves the highlight to another date.
 */
package com.torvavel.diary.with.lock.secret.decorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

public class SingleDayDecorator implements DayViewDecorator {

    private CalendarDay selectedDay;
    private Context context;

    public SingleDayDecorator(Context context) {
        selectedDay = CalendarDay.today();
        this.context = context;

    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // CalendarDay equality compares the date, so exactly one day in the calendar matches; the
        // null check makes a null selectedDay match nothing.
        return selectedDay != null && day.equals(selectedDay);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.4f));
        view.addSpan(new ForegroundColorSpan(Color.BLACK));
    }

    public void setSelectedDay(Date date) {
        Log.e("OneDayDecorator", "setDate: ");

        // Only shouldDecorate calls made after this assignment see the new day.
        this.selectedDay = CalendarDay.from(date);
    }
}

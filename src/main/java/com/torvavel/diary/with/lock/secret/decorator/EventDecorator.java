/*
 * Marks the calendar days in a given collection with the event drawable, tinted with the current
 * theme's dark primary colour, and shows their numbers in white.
 */
package com.torvavel.diary.with.lock.secret.decorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

public class EventDecorator implements DayViewDecorator {

    private HashSet<CalendarDay> dates;
    private Context context;

    public EventDecorator(Context context, Collection<CalendarDay> dates) {
        this.context = context;
        Log.e("TAG->", "EventDecorator: " + dates.size());
        // Copied into a HashSet, so lookups in shouldDecorate use CalendarDay equality and
        // duplicate days collapse into one. Later changes to the caller's collection are not seen.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // If the theme is neither 1 nor 2, backColor stays 0, and SRC_IN with a transparent colour
        // makes the icon invisible.
        int backColor = 0;

        if (PrefUtils.getInt(context, "theme_number") == 1) {
            backColor = context.getResources().getColor(R.color.colorPrimaryDark);
            context.getResources().getColor(R.color.colorPrimary);
        }

        if (PrefUtils.getInt(context, "theme_number") == 2) {
            backColor = context.getResources().getColor(R.color.colorPrimaryDark1);
            context.getResources().getColor(R.color.colorPrimary1);

        }

        // The icon is loaded and tinted on every decorate call, so it uses whatever theme is
        // stored when the calendar applies decorators.
        Drawable icon = context.getResources().getDrawable(R.drawable.ic_events);
        icon.setColorFilter(backColor, PorterDuff.Mode.SRC_IN);
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
        view.setBackgroundDrawable(icon);

    }
}

/*
 * Gives every calendar day the same selection drawable, tinted transparent, so a selected day
 * shows no visible selection background.
 */
package com.torvavel.diary.with.lock.secret.decorator;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.torvavel.diary.with.lock.secret.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class SelectorDecorator implements DayViewDecorator {

    private final Drawable icon;

    public SelectorDecorator(Activity context) {
        // Loaded and tinted once in the constructor, then shared by every day this decorator
        // touches.
        icon = context.getResources().getDrawable(R.drawable.my_selector);
        icon.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);

    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Returning true for all days applies the selection drawable everywhere.
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        Log.e("MySelectorDecorator", "decorate: ");


        view.setSelectionDrawable(this.icon);
    }
}

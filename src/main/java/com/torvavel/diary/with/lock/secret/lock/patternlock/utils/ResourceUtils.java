/*
 * Thin static wrappers that read a dimension, already converted to pixels, and a colour resource
 * through ContextCompat.
 */
package com.torvavel.diary.with.lock.secret.lock.patternlock.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ResourceUtils {

    public static float getDimensionInPx(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}

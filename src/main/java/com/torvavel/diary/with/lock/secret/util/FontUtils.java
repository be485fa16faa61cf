package com.torvavel.diary.with.lock.secret.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

public class FontUtils {

    /**
     * Makes the system font family named by fontName (for example "serif") use the font file
     * assetName from the assets folder. Typeface has no API for this, so its sSystemFontMap entry
     * and its static field of that name (SERIF) are replaced by reflection; a failure is logged.
     */
    public static void overrideFont(Context context, String fontName, String assetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            Field mapField = Typeface.class.getDeclaredField("sSystemFontMap");
            mapField.setAccessible(true);
            Map<String, Typeface> fontMap = (Map<String, Typeface>) mapField.get(null);
            fontMap.put(fontName, typeface);

            Field field = Typeface.class.getDeclaredField(fontName.toUpperCase());
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Log.e("FontUtils", "overrideFont: " + e);
        }
    }
}

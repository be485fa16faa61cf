/*
 * Shared static helpers and state: a date-time format, currency and locale settings, a blank-text
 * test, weekday and timestamp formatting, and the mood name and icon arrays. The mood arrays stay
 * null until loadMoodResources has run, so callers must load them first. Any class may reassign
 * the public fields.
 */
package com.torvavel.diary.with.lock.secret.util;

import android.content.Context;

import com.torvavel.diary.with.lock.secret.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    /**
     * SimpleDateFormat is not thread-safe, so this one shared instance must not be used from
     * several threads at once; HH gives a 24-hour clock.
     */
    public static final  SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");

    public static String currencyCode = "VND";
    public static Locale vietnamLocale = new Locale("vi", "VN");

    public static boolean isEnabled = false;

    /**
     * Null, the empty string and the literal text "null" are blank, but whitespace such as " " is
     * not. String.equals matches only Strings, so a StringBuilder holding "null" is not blank.
     */
    public static boolean isBlank(CharSequence string) {
        return (string == null ||
                "".equals(string) ||
                "null".equals(string)
               );
    }

    public static String getWeekdayName(Context context, String date) {
        String dayOfTheWeek = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date myDate = null;
        try {
            myDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The text is parsed in the device's default time zone, then the weekday is read in GMT+7,
        // and the matching string resource is returned.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
        c.setTime(myDate);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        switch(dayOfWeek) {
            case Calendar.SUNDAY: return context.getResources().getString(R.string.title_CN);
            case Calendar.MONDAY: return context.getResources().getString(R.string.title_t2);
            case Calendar.TUESDAY: return context.getResources().getString(R.string.title_t3);
            case Calendar.WEDNESDAY: return context.getResources().getString(R.string.title_t4);
            case Calendar.THURSDAY: return context.getResources().getString(R.string.title_t5);
            case Calendar.FRIDAY: return context.getResources().getString(R.string.title_t6);
            case Calendar.SATURDAY: return context.getResources().getString(R.string.title_t7);
        }
        // DAY_OF_WEEK is always one of the seven cases above, so this empty result is not reached
        // in practice.
        return dayOfTheWeek;
    }

    //---------------------------------------------------------------------------------------------
    public static String formatTimestamp(String timestamp, String formatPattern, SimpleDateFormat format) {
        // The pattern comes from formatPattern. timestamp must be epoch milliseconds as decimal
        // text, or parseLong throws NumberFormatException.
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
        Calendar cs = Calendar.getInstance();
        // Both the calendar and the formatter use the device's default time zone, so the text
        // shows local time.
        cs.setTimeInMillis(Long.parseLong(timestamp));
        return sdf.format(cs.getTime());
    }

    //---------------------------------------------------------------------------------------------
    // Loads the mood names and their icons
    public static String[] moodNames;
    public static Integer[] moodIcons;

    /**
     * Each call rebuilds both arrays: moodNames from the mood string array, and moodIcons as the
     * 23 drawables img1 to img23 in that order.
     */
    public static void loadMoodResources(Context context, int defaultSelectedEmotion) {
        moodNames = context.getResources().getStringArray(R.array.mood);
        moodIcons = new Integer[] {
                R.drawable.img1, R.drawable.img2, R.drawable.img3, R.drawable.img4,
                R.drawable.img5, R.drawable.img6, R.drawable.img7, R.drawable.img8,
                R.drawable.img9, R.drawable.img10, R.drawable.img11, R.drawable.img12,
                R.drawable.img13, R.drawable.img14, R.drawable.img15, R.drawable.img16,
                R.drawable.img17, R.drawable.img18, R.drawable.img19, R.drawable.img20,
                R.drawable.img21, R.drawable.img22, R.drawable.img23
        };
    }
}

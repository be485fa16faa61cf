/*
 * Stores diary entries and their photo links in a local SQLite database and turns query rows into
 * DiaryEntry and Photo objects. One shared helper comes from getInstance; onCreate builds both
 * tables and onUpgrade adds the font and fav columns to older diary tables. Readers load each
 * diary row by column position, then run a second query per diary for the photo rows whose
 * id_photo equals that diary's id. Writers keep that link by hand: insertDiary and updateDiary
 * write photo rows after the diary row, and updateDiary and deleteDiary remove a diary's photos by
 * the same id.
 */
package com.torvavel.diary.with.lock.secret.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvavel.diary.with.lock.secret.database.model.DiaryEntry;
import com.torvavel.diary.with.lock.secret.database.model.Photo;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DiaryDatabaseHelper extends SQLiteOpenHelper {
    private Context context;
    /**
     * Single shared helper, created by the first getInstance call and kept for the life of the
     * process.
     */
    private static DiaryDatabaseHelper instance;
    private final String createDiaryTableSql = "CREATE TABLE if not exists \"" + DiaryEntry.TBL_DIARY + "\" (\"id\" INTEGER PRIMARY KEY  NOT NULL , " +
            "\"date_second\" INTEGER NOT NULL , " +
            "\"title\" TEXT, " +
            "\"content\" TEXT, " +
            "\"feeling\" INTEGER, " +
            "\"time_second\" INTEGER)";

    /**
     * id_photo holds the id of the owning diary row, and every photo read and delete below finds a
     * diary's photos through it.
     */
    private final String createPhotoTableSql = "CREATE TABLE if not exists\"" + Photo.TBL_PHOTO + "\" (\"id\" INTEGER PRIMARY KEY  NOT NULL , " +
            "\"id_photo\" INTEGER NOT NULL , " +
            "\"url\" TEXT\n" +
            ",FOREIGN KEY (id_photo) REFERENCES " + DiaryEntry.TBL_DIARY + "(id)\n" +
            ")";

    public DiaryDatabaseHelper(Context context) {
        // Raising 17 runs onUpgrade on existing installs, which keeps every stored row.
        super(context, "DiaryWithLock.db", null, 17);
        this.context =context;
    }

    public static DiaryDatabaseHelper getInstance(Context ctx) {
        // Only the first call's context is used; later calls get the same helper whatever context
        // they pass.
        if (instance == null) {
            instance = new DiaryDatabaseHelper(ctx);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // This column order fixes positions 0 to 7, which getDiaries and getDiary read with
        // getLong, getString and getInt, so any new column belongs after fav.
        sqLiteDatabase.execSQL("CREATE TABLE if not exists \"" + DiaryEntry.TBL_DIARY + "\" (\"id\" INTEGER PRIMARY KEY  NOT NULL , " +
                "\"date_second\" INTEGER NOT NULL , " +
                "\"title\" TEXT, " +
                "\"content\" TEXT, " +
                "\"feeling\" INTEGER, " +
                "\"time_second\" INTEGER, " +
                "\"font\" TEXT, " +
                "\"fav\" INTEGER)");
        sqLiteDatabase.execSQL(createPhotoTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Both tables keep their rows, because their create statements use "if not exists". An
        // older diary table gains the font and fav columns at the end, where getDiaries reads them.
        onCreate(sqLiteDatabase);
        // limit 0 returns no rows but still carries the table's column names for getColumnIndex,
        // which gives -1 for a column that does not exist.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + DiaryEntry.TBL_DIARY + " limit 0", null);
        if (cursor.getColumnIndex(DiaryEntry.DIARY_FONT) < 0) {
            sqLiteDatabase.execSQL("ALTER TABLE \"" + DiaryEntry.TBL_DIARY + "\" ADD COLUMN \"font\" TEXT");
        }
        if (cursor.getColumnIndex(DiaryEntry.DIARY_FAVORITE) < 0) {
            sqLiteDatabase.execSQL("ALTER TABLE \"" + DiaryEntry.TBL_DIARY + "\" ADD COLUMN \"fav\" INTEGER");
        }
        cursor.close();

    }


    /**
     * Returns one CalendarDay per diary row, so a date with three entries appears three times; an
     * empty table gives an empty list.
     */
    public ArrayList<CalendarDay> getDiaryDates() {
        ArrayList<CalendarDay> diaryDates = new ArrayList<CalendarDay>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(String.format("select " + DiaryEntry.DIARY_DATE_SECOND + " from %s", DiaryEntry.TBL_DIARY), null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    // The stored date_second value is passed to Date as a millisecond count.
                    CalendarDay day = CalendarDay.from(new Date(cursor.getLong(0)));
                    diaryDates.add(day);
                }
            }
            cursor.close();
        }
        return diaryDates;
    }

    /**
     * tab must not be null, because equals is called on it. With "all", only rows whose
     * date_second equals date exactly are returned; any other tab ignores date and returns rows
     * whose fav is 1. Both cases list the newest time_second first.
     */
    public ArrayList<DiaryEntry> getDiaries(long date,String tab) {
        ArrayList<DiaryEntry> diaries = new ArrayList<DiaryEntry>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor;
        if(tab.equals("all")){
            cursor = database.rawQuery(String.format("select * from %s where " + DiaryEntry.DIARY_DATE_SECOND + "=%s order by " + DiaryEntry.DIARY_TIME_SECOND + " desc", DiaryEntry.TBL_DIARY, date), null);
        }else{
            cursor = database.rawQuery(String.format("select * from %s where " + DiaryEntry.DIARY_FAVORITE + "=%s order by " + DiaryEntry.DIARY_TIME_SECOND + " desc", DiaryEntry.TBL_DIARY, 1), null);
        }

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    DiaryEntry diary = new DiaryEntry();
                    diary.id = cursor.getLong(0);
                    diary.dateSecond = cursor.getLong(1);
                    diary.title = cursor.getString(2);
                    diary.content = cursor.getString(3);
                    diary.feeling = cursor.getInt(4);
                    diary.timeSecond = cursor.getLong(5);
                    diary.font = cursor.getString(6);
                    diary.fav = cursor.getInt(7);
                    // One extra query runs per diary, so loading ten diaries runs eleven queries
                    // in total.
                    Cursor photoCursor = database.rawQuery(
                            String.format("select " + Photo.PHOTO_ID + ", " + Photo.PHOTO_DIARY_ID + ", " + Photo.PHOTO_URL + " from %s where " + Photo.PHOTO_DIARY_ID + "=%s", Photo.TBL_PHOTO, diary.id), null);
                    if (photoCursor != null) {
                        while (photoCursor.moveToNext()) {
                            if (photoCursor.getCount() > 0) {
                                diary.photos.add(new Photo(photoCursor.getLong(0), photoCursor.getLong(1), photoCursor.getString(2)));
                            }
                        }

                    }

                    if (photoCursor != null) {
                        photoCursor.close();
                    }
                    diaries.add(diary);

                }

            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return diaries;
    }

    /**
     * When no row has this id, the result is the bare constructed entry with id 0, feeling -1 and
     * no photos, so callers can't detect a missing diary by checking for null.
     */
    public DiaryEntry getDiary(long id) {
        DiaryEntry diary = new DiaryEntry();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(String.format("select * from %s where id=%s", DiaryEntry.TBL_DIARY, id), null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                diary.id = cursor.getLong(0);
                diary.dateSecond = cursor.getLong(1);
                diary.title = cursor.getString(2);
                diary.content = cursor.getString(3);
                diary.feeling = cursor.getInt(4);
                diary.timeSecond = cursor.getLong(5);
                diary.font = cursor.getString(6);
                diary.fav = cursor.getInt(7);
                Cursor photoCursor = database.rawQuery(
                        String.format("select " + Photo.PHOTO_ID + ", " + Photo.PHOTO_DIARY_ID + ", " + Photo.PHOTO_URL + " from %s where " + Photo.PHOTO_DIARY_ID + "=%s", Photo.TBL_PHOTO, diary.id), null);

                if (photoCursor != null) {
                    if (photoCursor.getCount() > 0) {
                        while (photoCursor.moveToNext()) {
                            diary.photos.add(new Photo(photoCursor.getLong(0), photoCursor.getLong(1), photoCursor.getString(2)));
                        }

                    }

                }
                if (photoCursor != null) {
                    photoCursor.close();
                }

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return diary;
    }

    @SuppressLint("StaticFieldLeak")
    public long insertDiary(long date, DiaryEntry entry) {
        long ret = 0;
        Calendar cal = Calendar.getInstance();
        long milliSeconds = cal.getTimeInMillis();

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", milliSeconds);
        initialValues.put(DiaryEntry.DIARY_DATE_SECOND, date);
        initialValues.put(DiaryEntry.DIARY_TITLE, entry.title);
        initialValues.put(DiaryEntry.DIARY_CONTENT, entry.content);
        initialValues.put(DiaryEntry.DIARY_FEELING, entry.feeling);
        initialValues.put(DiaryEntry.DIARY_TIME_SECOND, entry.timeSecond);
        initialValues.put(DiaryEntry.DIARY_FONT, entry.font);
        initialValues.put(DiaryEntry.DIARY_FAVORITE, entry.fav);
        ret = database.insert(DiaryEntry.TBL_DIARY, null, initialValues);
        if (entry.photos != null) {
            if (entry.photos.size() > 0) {
                for (Photo photo : entry.photos) {
                    ContentValues photoContentValues = new ContentValues();
                    // Photos are tied to milliSeconds, the id just written. Their own id is left
                    // for the table to assign, so photo.photoId is not stored.
                    photoContentValues.put(Photo.PHOTO_DIARY_ID, milliSeconds);
                    photoContentValues.put(Photo.PHOTO_URL, photo.url);
                    database.insert(Photo.TBL_PHOTO, null, photoContentValues);
                }
            }
        }
        return ret;
    }

    /**
     * Updates every column except id and date_second, so an entry keeps its day. Returns the count
     * of updated rows, which is 0 when no diary has this id.
     */
    public int updateDiary(long id, DiaryEntry entry) {
        int ret = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues initialValues = new ContentValues();

        initialValues.put(DiaryEntry.DIARY_TITLE, entry.title);
        initialValues.put(DiaryEntry.DIARY_CONTENT, entry.content);
        initialValues.put(DiaryEntry.DIARY_FEELING, entry.feeling);
        initialValues.put(DiaryEntry.DIARY_TIME_SECOND, entry.timeSecond);
        initialValues.put(DiaryEntry.DIARY_FONT, entry.font);
        initialValues.put(DiaryEntry.DIARY_FAVORITE, entry.fav);
        ret = database.update(DiaryEntry.TBL_DIARY, initialValues, DiaryEntry._ID + " =?", new String[]{id + ""});
        // Photos are replaced rather than merged: all old rows for this diary are deleted first,
        // then every photo in entry is written again and gets a fresh photo id.
        deletePhotos(id);
        if (entry.photos != null) {
            if (entry.photos.size() > 0) {
                for (Photo photo : entry.photos) {
                    ContentValues photoContentValues = new ContentValues();
                    photoContentValues.put(Photo.PHOTO_DIARY_ID, id);
                    photoContentValues.put(Photo.PHOTO_URL, photo.url);
                    database.insert(Photo.TBL_PHOTO, null, photoContentValues);
                }
            }
        }
        return ret;


    }

    /**
     * Removes the diary row and its photo rows. The return value counts only the photo rows, so a
     * deleted diary without photos returns 0.
     */
    public int deleteDiary(long id) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(DiaryEntry.TBL_DIARY, DiaryEntry._ID + " = ? ", new String[]{Long.toString(id)});
        int deletedPhotos = database.delete(Photo.TBL_PHOTO, Photo.PHOTO_DIARY_ID + " = ? ", new String[]{Long.toString(id)});
        return deletedPhotos;
    }
    /**
     * Changes only fav. getDiaries lists a diary under a tab other than "all" only when fav is
     * exactly 1.
     */
    public int setFavorite(long id, int fav) {
        int ret = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues initialValues = new ContentValues();

        initialValues.put(DiaryEntry.DIARY_FAVORITE, fav);
        ret = database.update(DiaryEntry.TBL_DIARY, initialValues, DiaryEntry._ID + " =?", new String[]{id + ""});

        return ret;
    }



    /**
     * Returns the number of photo rows removed for this diary; updateDiary calls it before it
     * writes the new photo set.
     */
    public int deletePhotos(long diaryId) {
        SQLiteDatabase database = this.getWritableDatabase();
        int deletedPhotos = database.delete(Photo.TBL_PHOTO, Photo.PHOTO_DIARY_ID + " = ? ", new String[]{Long.toString(diaryId)});
        return deletedPhotos;
    }
}

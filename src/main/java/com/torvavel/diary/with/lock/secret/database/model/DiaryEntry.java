/*
 * Holds one diary row in memory and names the table and columns that DiaryDatabaseHelper uses to
 * read and write it.
 */
package com.torvavel.diary.with.lock.secret.database.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DiaryEntry implements Serializable {
    public static final String TBL_DIARY = "tbl_Diary";
    public static final String _ID = "id";
    public static final String DIARY_DATE_SECOND = "date_second";
    public static final String DIARY_TITLE = "title";
    public static final String DIARY_CONTENT = "content";
    public static final String DIARY_FEELING = "feeling";
    public static final String DIARY_TIME_SECOND = "time_second";
    public static final String DIARY_FONT = "font";
    public static final String DIARY_FAVORITE = "fav";

    public long id;
    public long dateSecond;
    public String title;
    public String content;
    public int feeling;
    public long timeSecond;
    public String font;
    /**
     * Starts as an empty list, so the database readers can add photos to it directly.
     */
    public ArrayList<Photo> photos = new ArrayList<Photo>();
    public int fav;

    public DiaryEntry() {
        // feeling starts at -1 rather than 0, which is the value getDiary returns for an id it
        // can't find.
        feeling = -1;
    }

}

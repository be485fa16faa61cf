/*
 * Fetches the diary entries for a given date from the shared DiaryDatabaseHelper instance, always
 * passing the filter argument "all".
 */
package com.torvavel.diary.with.lock.secret.entry;

import android.content.Context;

import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;
import com.torvavel.diary.with.lock.secret.database.model.DiaryEntry;

import java.util.ArrayList;

public class EntryLoader {
    private Context context;
    public EntryLoader(Context context) {this.context = context;}

    public ArrayList<DiaryEntry> loadEntries(long date) {
        return DiaryDatabaseHelper.getInstance(context).getDiaries(date, "all");
    }
}

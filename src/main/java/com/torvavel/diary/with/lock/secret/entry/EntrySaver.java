/*
 * Validates a diary entry, then inserts it or updates an existing row through the shared
 * DiaryDatabaseHelper, and reports each result to the EntryActionListener. Both save and update
 * run the same checks in the same order before touching the database.
 */
package com.torvavel.diary.with.lock.secret.entry;

import android.content.Context;

import com.torvavel.diary.with.lock.secret.callback.EntryActionListener;
import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;
import com.torvavel.diary.with.lock.secret.database.model.DiaryEntry;
import com.torvavel.diary.with.lock.secret.util.AppUtils;

public class EntrySaver {
    private Context context;
    private EntryActionListener listener;

    public EntrySaver(Context context, EntryActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    //---------------------------------------------------------------------------------------------
    public void save(DiaryEntry entry) {
        // Checks run title, then content, then feeling; only the first failure is reported and
        // nothing is written. A title of the literal text "null" counts as blank, and feeling -1
        // is the value treated as no mood.
        if(AppUtils.isBlank(entry.title))
            listener.onFieldError("No title");
        else if(AppUtils.isBlank(entry.content))
            listener.onFieldError("No content");
        else if(entry.feeling==-1)
            listener.onMoodError("No feeling");
        else {
            long id = DiaryDatabaseHelper.getInstance(context).insertDiary(entry.dateSecond, entry);
            // Only an id above zero is treated as a successful insert.
            if(id > 0) { if(listener != null) listener.onSaveSuccess(); }
            else      { if(listener != null) listener.onSaveFailed();  }
        }
    }

    public void update(long id, DiaryEntry entry) {
        if(AppUtils.isBlank(entry.title))
            listener.onFieldError("No title");
        else if(AppUtils.isBlank(entry.content))
            listener.onFieldError("No content");
        else if(entry.feeling==-1)
            listener.onMoodError("No feeling");
        else {
            // Only a returned row count above zero counts as success.
            int row = DiaryDatabaseHelper.getInstance(context).updateDiary(id, entry);
            if(row > 0) { if(listener != null) listener.onUpdateSuccess(); }
            else       { if(listener != null) listener.onUpdateFailed();  }
        }
    }
}

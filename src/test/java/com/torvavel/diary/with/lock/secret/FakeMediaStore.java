package com.torvavel.diary.with.lock.secret;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** MediaStore's images table: rows of _data, bucket_display_name, date_modified (the columns the app asks for). */
class FakeMediaStore extends ContentProvider {
    final List<String[]> rows = new ArrayList<>();
    final List<Cursor> cursors = new ArrayList<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // As MediaStore does since Android 10: a selection may not close its WHERE clause to add a GROUP BY.
        if (selection.contains("GROUP BY")) {
            throw new IllegalArgumentException("Invalid token GROUP");
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] row : rows) {
            // With an argument the app asks for one album's rows.
            if (args == null || row[1].equals(args[0])) {
                cursor.addRow(row);
            }
        }
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

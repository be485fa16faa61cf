package com.torvavel.diary.with.lock.secret.callback;

import android.view.View;

/**
 * Gets the clicked view and its colour. Implementers must match the capitalised name
 * OnColorClick.
 */
public interface ColorClickListener {
    void OnColorClick(View view, int color);
}

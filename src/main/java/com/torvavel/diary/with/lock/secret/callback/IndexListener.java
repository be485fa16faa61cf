/*
 * Callbacks carrying an int index, one for selection, one for removal.
 */
package com.torvavel.diary.with.lock.secret.callback;

public interface IndexListener {
    void onItemSelected(int index);
    void onItemRemoved(int index);
}

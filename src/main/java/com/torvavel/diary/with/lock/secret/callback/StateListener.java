/*
 * Two no-argument callbacks, onStart and onStop, with no data passed.
 */
package com.torvavel.diary.with.lock.secret.callback;

public interface StateListener {
    void onStart();
    void onStop();
}

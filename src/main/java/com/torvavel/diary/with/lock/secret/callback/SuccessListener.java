/*
 * A single no-argument callback signalling success, carrying no data.
 */
package com.torvavel.diary.with.lock.secret.callback;

public interface SuccessListener {
    void onSuccess();
}

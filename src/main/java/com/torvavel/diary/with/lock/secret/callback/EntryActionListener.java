/*
 * Callbacks reporting validation errors and the outcome of saving or updating a diary entry.
 */
package com.torvavel.diary.with.lock.secret.callback;

public interface EntryActionListener {
    void onFieldError(String message);
    void onMoodError(String message);
    void onSaveSuccess();
    void onSaveFailed();
    void onUpdateSuccess();
    void onUpdateFailed();
}

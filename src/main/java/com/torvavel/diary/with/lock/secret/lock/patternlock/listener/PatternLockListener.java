package com.torvavel.diary.with.lock.secret.lock.patternlock.listener;

import com.torvavel.diary.with.lock.secret.lock.patternlock.PatternLockView;

import java.util.List;

/**
 * What PatternLockView reports while a pattern is drawn.
 */
public interface PatternLockListener {
    void onStarted();

    /**
     * A dot was added; the dots so far, in order.
     */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /**
     * The finger was lifted; the whole pattern, in order.
     */
    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}

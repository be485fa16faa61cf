package com.torvavel.diary.with.lock.secret.lock.patternlock.utils;

import com.torvavel.diary.with.lock.secret.lock.patternlock.PatternLockView;

import java.util.List;

public class PatternUtils {

    /**
     * The pattern as the ids of its dots, one digit each (row * dot count + column), e.g. "0124".
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder text = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            text.append(dot.getRow() * patternLockView.getDotCount() + dot.getColumn());
        }
        return text.toString();
    }
}

/*
 * A single callback that receives a font, passed as a string.
 */
package com.torvavel.diary.with.lock.secret.callback;

public interface FontClickListener {
    void onFontClick(String font);
}

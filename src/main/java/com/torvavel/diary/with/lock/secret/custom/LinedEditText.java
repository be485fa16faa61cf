/*
 * An EditText that draws a horizontal rule under each line of text and then keeps adding rules,
 * one line height apart, down to the bottom of the view, before the text itself is drawn. The
 * Paint and the line offset are static, so every instance shares them. Each constructor replaces
 * the shared Paint. The constructors that take XML attributes apply the text again: a resource id
 * from android:text if one is given, or else the current text. Selection changes are passed on to
 * an optional listener.
 */
package com.torvavel.diary.with.lock.secret.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * LinedEditText is the {@link AppCompatEditText} which draws lines.
 *
 */
public class LinedEditText extends AppCompatEditText {

    /**
     * onDraw reads this field each time it draws, so every instance draws with the Paint made by
     * the most recent constructor, and a color set earlier is lost when that Paint is replaced; it
     * is null until some constructor has run.
     */
    private static Paint linePaint;
    /**
     * 线条相对于基线的垂直偏移
     */
    public static int lineOffset = 0;
    public static int lineSpacing = 15;
    /**
     * 用于获取每行的边界
     */
    private Rect bounds = new Rect();
    protected SelectionChangedListener selectionListener;

    public LinedEditText(Context context) {
        super(context);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public LinedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 设置画线样式
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);

        // The current text is read before the attribute is resolved, so when android:text has no
        // resource id the text is simply set again.
        String content = this.getText().toString();
        int textId = resolveTextAttr(context, attrs, android.R.attr.text);
        if (textId != -1) {
            this.setText(textId);
        } else {
            this.setText(content);
        }
    }

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 设置画线样式
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);

        String content = this.getText().toString();
        int textId = resolveTextAttr(context, attrs, android.R.attr.text);
        if (textId != -1) {
            this.setText(textId);
        } else {
            this.setText(content);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only focus gains reach the superclass; a loss of window focus is not passed on.
        if (hasFocus) {
            super.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selStart, selEnd);
        }
    }

    public void setSelectionChangedListener(@Nullable SelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Invalidating schedules onDraw again, so rules pick up a new color or offset.
     */
    public void redraw() {
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getLineCount();
        // Starts at 0, so if getLineCount returns 0 the filler rules start from the top of the
        // view.
        int baseline = 0;

        // 绘制已书写的部分的线条
        for (int index = 0; index < count; index++) {
            baseline = getLineBounds(index, bounds);
            canvas.drawLine(bounds.left, baseline + lineOffset, bounds.right, baseline
                    + lineOffset, linePaint);
        }

        // 绘制没有书写文字的部分的线条
        while (baseline < getHeight()) {
            // The check comes before the increment, so one rule may fall past the bottom: with
            // line height 50, last baseline 270 and height 300, 270 < 300 gives a rule at 320,
            // which is clipped.
            baseline += getLineHeight();
            canvas.drawLine(bounds.left, baseline + lineOffset, bounds.right, baseline
                    + lineOffset, linePaint);
        }

        // The rules are drawn first, so the text paints over them.
        try {
            super.onDraw(canvas);
        } catch (Throwable throwable) { /* errors while drawing the text are ignored */
        }
    }

    /**
     * linePaint stays null until an instance has been constructed, so this must run after that.
     */
    public static void setLineColor(int color) {
        linePaint.setColor(color);
    }

    /**
     * Returns the resource id given for the attribute {@code attr} in the XML layout, or -1 if there is none.
     */
    public static int resolveTextAttr(Context context, AttributeSet attrs, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.text, typedValue, true);
        int[] attribute = new int[]
                {
                        attr
                };
        // Only the requested attribute is read from the XML set; getResourceId gives -1 when it is
        // missing or when it holds a literal string instead of a resource reference.
        TypedArray array = context.obtainStyledAttributes(attrs, attribute);
        int resourceId = array.getResourceId(0, -1);

        // TypedArrays are pooled by the framework and must be recycled after use.
        array.recycle();
        return resourceId;
    }

    public interface SelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

}

/*
 * Turns touches into an ordered list of grid dots and draws them. onTouchEvent maps each touch
 * point to a cell through selectDotAt, which adds the dot, and any dot skipped in between, through
 * selectDot. selectDot stamps the time in selectedAt and reports onProgress. onDraw reads the
 * pattern and those timestamps to animate each line and each dot's growth, and keeps asking for
 * frames while any animation is unfinished. selectedAt is also the "taken" flag, where 0 means
 * free, so it is reset whenever the pattern is.
 */
package com.torvavel.diary.with.lock.secret.lock.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.torvavel.diary.with.lock.secret.lock.patternlock.listener.PatternLockListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of dots (3x3 by default) on which a pattern is drawn by touch; the selected dots are
 * joined by lines. The pattern stays drawn until clearPattern.
 */
public class PatternLockView extends View {

    /**
     * Only changes colour: any value other than VIEW_MODE_WRONG draws in the correct-state colour.
     */
    public static final int VIEW_MODE_CORRECT = 0;
    public static final int VIEW_MODE_WRONG = 1;

    /**
     * Read by onMeasure only while the aspect ratio is enabled; any value other than the two bias
     * constants acts as square.
     */
    public static final int ASPECT_RATIO_SQUARE = 0;
    public static final int ASPECT_RATIO_WIDTH_BIAS = 1;
    public static final int ASPECT_RATIO_HEIGHT_BIAS = 2;

    /**
     * One dot of the grid; its id is row * dot count + column.
     */
    public static class Dot {
        private final int id;
        private final int row;
        private final int column;

        Dot(int id, int row, int column) {
            this.id = id;
            this.row = row;
            this.column = column;
        }

        public int getId() {
            return id;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private int dotCount;
    private Dot[][] dots;
    /**
     * Per dot, the uptime in ms at which it was picked, or 0 while unpicked; uptimeMillis is
     * positive while the device runs, so 0 can mark a free dot. Drives both the no-repeat check
     * and the animations.
     */
    private long[][] selectedAt;
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockListener> listeners = new ArrayList<>();

    private int dotNormalSize;
    private int dotSelectedSize;
    private int pathWidth;
    private boolean aspectRatioEnabled;
    private int aspectRatio = ASPECT_RATIO_SQUARE;
    private int viewMode = VIEW_MODE_CORRECT;
    private int dotAnimationDuration = 190;
    private int pathEndAnimationDuration = 100;
    private int normalStateColor = Color.WHITE;
    private int correctStateColor = Color.WHITE;
    private int wrongStateColor = Color.RED;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean inputEnabled = true;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * True from ACTION_DOWN until ACTION_UP; only then does onDraw draw the loose line to
     * touchX/touchY.
     */
    private boolean drawing;
    private float touchX;
    private float touchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotNormalSize = dp(10);
        dotSelectedSize = dp(24);
        pathWidth = dp(3);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        // Also allocates dots and selectedAt, which every other method indexes, so it has to run
        // in the constructor.
        setDotCount(3);
    }

    public int getDotCount() {
        return dotCount;
    }

    /**
     * The grid is dotCount x dotCount; this clears the pattern.
     */
    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        // Both arrays are rebuilt at the new size and the pattern is cleared, so no old Dot can
        // index past them; listeners are not told.
        dots = new Dot[dotCount][dotCount];
        selectedAt = new long[dotCount][dotCount];
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                dots[row][column] = new Dot(row * dotCount + column, row, column);
            }
        }
        pattern.clear();
        // Cell sizes are derived from the dot count each time they are used, so layout and drawing
        // must rerun.
        requestLayout();
        invalidate();
    }

    public void setDotNormalSize(int dotNormalSize) {
        this.dotNormalSize = dotNormalSize;
        invalidate();
    }

    public void setDotSelectedSize(int dotSelectedSize) {
        this.dotSelectedSize = dotSelectedSize;
        invalidate();
    }

    public void setPathWidth(int pathWidth) {
        this.pathWidth = pathWidth;
        invalidate();
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    /**
     * With the aspect ratio enabled the view is square: ASPECT_RATIO_SQUARE takes the smaller
     * side, ASPECT_RATIO_WIDTH_BIAS the width, ASPECT_RATIO_HEIGHT_BIAS the height.
     */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * VIEW_MODE_CORRECT draws the pattern in the correct-state colour, VIEW_MODE_WRONG in red.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    /**
     * How long a selected dot takes to grow from the normal to the selected size.
     */
    public void setDotAnimationDuration(int dotAnimationDuration) {
        this.dotAnimationDuration = dotAnimationDuration;
    }

    /**
     * How long the line takes to reach a newly selected dot.
     */
    public void setPathEndAnimationDuration(int pathEndAnimationDuration) {
        this.pathEndAnimationDuration = pathEndAnimationDuration;
    }

    public void setCorrectStateColor(int correctStateColor) {
        this.correctStateColor = correctStateColor;
        invalidate();
    }

    /**
     * In stealth mode the pattern is taken but not shown.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void addPatternLockListener(PatternLockListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the drawn pattern and tells the listeners.
     */
    public void clearPattern() {
        // Unlike resetPattern this also redraws and fires onCleared; ACTION_CANCEL goes through
        // here.
        resetPattern();
        invalidate();
        for (PatternLockListener listener : listeners) {
            listener.onCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        // A fresh array zeroes every timestamp, which frees every dot for the next pattern.
        selectedAt = new long[dotCount][dotCount];
        drawing = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measuring runs first and is then squared. Example: measured 400 x 600
        // becomes 400 x 400 for square and width bias, and 600 x 600 for height bias.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!aspectRatioEnabled) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (aspectRatio == ASPECT_RATIO_WIDTH_BIAS) {
            height = width;
        } else if (aspectRatio == ASPECT_RATIO_HEIGHT_BIAS) {
            width = height;
        } else {
            width = Math.min(width, height);
            height = width;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means the view does not take the gesture, so its later MOVE and UP
        // events do not come to this view.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        // Kept for onDraw, which draws the trailing line to the last touch point.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture always starts from an empty pattern, even if the previous pattern
                // is still shown. onStarted fires before the first dot is picked.
                resetPattern();
                drawing = true;
                for (PatternLockListener listener : listeners) {
                    listener.onStarted();
                }
                selectDotAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                selectDotAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // Lifting the finger without having picked a dot reports nothing. Listeners get a
                // copy, so they cannot change the view's own list.
                if (!pattern.isEmpty()) {
                    for (PatternLockListener listener : listeners) {
                        listener.onComplete(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    private void selectDotAt(float x, float y) {
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - getPaddingTop()) / cellHeight());
        // The cast truncates toward zero, so a point just left of or above the padding would map
        // to column or row 0. The explicit checks drop those points, and the bounds checks drop
        // points past the last cell.
        if (x < getPaddingLeft() || y < getPaddingTop() || row >= dotCount || column >= dotCount) {
            return;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // A hit needs the finger within 35% of the smaller cell side from the dot's centre, e.g.
        // 35 px on 100 px cells, so crossing a cell's corner picks nothing. A dot already picked
        // is never picked again.
        float hitRadius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        if (dx * dx + dy * dy > hitRadius * hitRadius || selectedAt[row][column] != 0) {
            return;
        }
        if (!pattern.isEmpty()) {
            // A dot passed over on a straight line between two dots is taken too.
            Dot last = pattern.get(pattern.size() - 1);
            int rowStep = row - last.row;
            int columnStep = column - last.column;
            // Only an even step in both directions has a dot exactly halfway. Example: from (0,0)
            // to (2,2) the middle is (1,1), and to (0,2) it is (0,1). To (1,2) the row step is odd
            // and nothing extra is added.
            if (rowStep % 2 == 0 && columnStep % 2 == 0) {
                Dot middle = dots[last.row + rowStep / 2][last.column + columnStep / 2];
                if (selectedAt[middle.row][middle.column] == 0) {
                    // The middle dot goes in first, so the pattern keeps the order in which the
                    // finger passed the dots.
                    selectDot(middle);
                }
            }
        }
        selectDot(dots[row][column]);
    }

    private void selectDot(Dot dot) {
        // The timestamp both marks the dot as taken and starts its grow and line animations in
        // onDraw.
        selectedAt[dot.row][dot.column] = SystemClock.uptimeMillis();
        pattern.add(dot);
        if (tactileFeedbackEnabled) {
            // FLAG_IGNORE_VIEW_SETTING gives feedback even when the view's own haptic setting is
            // off; the system-wide setting still applies.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        for (PatternLockListener listener : listeners) {
            // Each call gets a new copy of the dots so far.
            listener.onProgress(new ArrayList<>(pattern));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        boolean animating = false;
        int stateColor = viewMode == VIEW_MODE_WRONG ? wrongStateColor : correctStateColor;

        if (!inStealthMode && !pattern.isEmpty()) {
            pathPaint.setColor(stateColor);
            pathPaint.setStrokeWidth(pathWidth);
            Dot previous = pattern.get(0);
            // Ends up as the progress of the last segment; with a single dot there is no segment
            // and it stays 1.
            float endFraction = 1f;
            for (int i = 1; i < pattern.size(); i++) {
                Dot dot = pattern.get(i);
                // Example: 50 ms after a dot was picked, with the default 100 ms, the line has
                // reached half way to it.
                endFraction = fraction(now - selectedAt[dot.row][dot.column], pathEndAnimationDuration);
                float startX = centerX(previous.column);
                float startY = centerY(previous.row);
                canvas.drawLine(startX, startY, startX + (centerX(dot.column) - startX) * endFraction,
                        startY + (centerY(dot.row) - startY) * endFraction, pathPaint);
                animating |= endFraction < 1f;
                previous = dot;
            }
            // The loose line to the finger waits until the newest segment has fully reached its
            // dot, so the two lines never overlap.
            if (drawing && endFraction == 1f) {
                canvas.drawLine(centerX(previous.column), centerY(previous.row), touchX, touchY, pathPaint);
            }
        }

        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                float size = dotNormalSize;
                dotPaint.setColor(normalStateColor);
                // In stealth mode every dot is drawn at normal size and colour, which hides the
                // ones that were picked.
                if (!inStealthMode && selectedAt[row][column] != 0) {
                    float grown = fraction(now - selectedAt[row][column], dotAnimationDuration);
                    // Example with the default 10 dp and 24 dp: half way through the 190 ms grow,
                    // a dot is 17 dp across; the radius is half of that.
                    size += (dotSelectedSize - dotNormalSize) * grown;
                    dotPaint.setColor(stateColor);
                    animating |= grown < 1f;
                }
                canvas.drawCircle(centerX(column), centerY(row), size / 2, dotPaint);
            }
        }
        if (animating) {
            // Asks for another frame only while some line or dot is still moving, so redrawing
            // stops once all have settled.
            postInvalidateOnAnimation();
        }
    }

    private static float fraction(long elapsed, int duration) {
        // A duration of 0 or less jumps straight to the end state. Otherwise elapsed/duration is
        // clamped to 0..1, e.g. 95 ms of 190 ms gives 0.5.
        return duration <= 0 ? 1f : Math.min(1f, Math.max(0f, elapsed / (float) duration));
    }

    private float cellWidth() {
        // The padded area is split evenly, e.g. 300 px wide with no padding and 3 dots gives 100
        // px cells, whose centres lie at 50, 150 and 250.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) dotCount;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) dotCount;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels; the cast truncates the result.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

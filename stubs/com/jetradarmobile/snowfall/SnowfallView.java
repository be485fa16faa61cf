// Stand-in for the Snowfall library's SnowfallView: white flakes fall down the view once a() starts it.
package com.jetradarmobile.snowfall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class SnowfallView extends View {
    private static final int FLAKES = 60;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] x = new float[FLAKES];
    private final float[] y = new float[FLAKES];
    private final float[] size = new float[FLAKES];
    private final float[] speed = new float[FLAKES];
    private boolean running;
    private boolean placed;

    /**
     * The attributes go only to View: unlike the Snowfall library's view, which reads flake count,
     * image, size and speed from them, this stub always draws 60 white circles.
     */
    public SnowfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /**
     * Starts the snowfall.
     */
    public void a() {
        running = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (!running || width == 0 || height == 0) {
            return;
        }
        for (int n = 0; n < FLAKES; n++) {
            if (!placed) {
                x[n] = random.nextFloat() * width;
                y[n] = random.nextFloat() * height;
                size[n] = 2 + random.nextFloat() * 6;
                speed[n] = 2 + random.nextFloat() * 6;
            }
            y[n] += speed[n];
            if (y[n] - size[n] > height) {
                // Back to the top at a new place.
                y[n] = -size[n];
                x[n] = random.nextFloat() * width;
            }
            canvas.drawCircle(x[n], y[n], size[n], paint);
        }
        placed = true;
        postInvalidateOnAnimation();
    }
}

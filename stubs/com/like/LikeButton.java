// Stand-in for the Like Button library's LikeButton: an image button that toggles liked/unliked on a click.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Unlike the library's LikeButton, a FrameLayout that plays a burst animation when liked, this
 * stub is a plain ImageView that only swaps its drawable on each click.
 */
public class LikeButton extends ImageView implements View.OnClickListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean liked;
    private Drawable likeDrawable;
    private Drawable unlikeDrawable;
    private d listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
        setOnClickListener(this);
    }

    public void setLikeDrawable(Drawable drawable) {
        likeDrawable = drawable;
        update();
    }

    public void setUnlikeDrawable(Drawable drawable) {
        unlikeDrawable = drawable;
        update();
    }

    public void setOnLikeListener(d listener) {
        this.listener = listener;
    }

    public void setLiked(Boolean value) {
        liked = value;
        update();
    }

    @Override
    public void onClick(View v) {
        setLiked(!liked);
        if (listener != null) {
            if (liked) {
                listener.a(this);
            } else {
                listener.b(this);
            }
        }
    }

    private void update() {
        setImageDrawable(liked ? likeDrawable : unlikeDrawable);
        invalidate();
    }

    /**
     * With no drawable for the state, a filled red circle shows liked and a grey ring unliked.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            paint.setColor(liked ? Color.RED : Color.GRAY);
            paint.setStyle(liked ? Paint.Style.FILL : Paint.Style.STROKE);
            float radius = Math.min(getWidth(), getHeight()) / 2f - 4;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}

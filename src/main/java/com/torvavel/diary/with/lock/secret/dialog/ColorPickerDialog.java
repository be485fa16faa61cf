/*
 * Builds a grid of colour swatches in code inside a dialog with no title bar. Each swatch carries
 * its colour as both background and tag. A tap passes the view and colour to the listener, then
 * closes the dialog. The listener is read only at tap time, so it may be set after construction.
 */
package com.torvavel.diary.with.lock.secret.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.torvavel.diary.with.lock.secret.callback.ColorClickListener;

/**
 * Grid of colour swatches built in code. A tap hands the swatch and its colour to the listener
 * and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    private static final String[] COLORS = {
            "#000000", "#607D8B", "#795548", "#F44336", "#E91E63",
            "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#00BCD4",
            "#009688", "#4CAF50", "#8BC34A", "#FFC107", "#FF9800"
    };
    /**
     * With 15 colours and 5 columns the grid has 3 full rows; a new row starts at index 0, 5 and
     * 10.
     */
    private static final int COLUMNS = 5;

    private ColorClickListener colorListener;

    public ColorPickerDialog(Context context) {
        super(context);
        // Window features have to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 48 dp in pixels; e.g. at density 2 a swatch is 96 px with a 12 px margin.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        int margin = size / 8;
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin, margin, margin, margin);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // row is null only before index 0, which always starts a row, so row.addView below
            // never sees null.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            final int color = Color.parseColor(COLORS[i]);
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setTag(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            swatch.setOnClickListener(view -> onSwatchClick(view, color));
        }
        setContentView(grid);
    }

    private void onSwatchClick(View view, int color) {
        if (colorListener != null) {
            colorListener.OnColorClick(view, color);
        }
        // Runs whether or not a listener is set, so a tap always closes the dialog.
        dismiss();
    }

    public void setColorListener(ColorClickListener colorListener) {
        this.colorListener = colorListener;
    }
}

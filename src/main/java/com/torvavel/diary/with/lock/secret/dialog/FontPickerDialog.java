/*
 * A dialog that shows eight font samples, each drawn in its own asset font, and highlights the
 * font saved under "font_type". onCreateView must run first: it reads the saved name, binds the
 * eight TextViews and fills fontFiles in the same order, so index i of fontViews, fontViewList and
 * fontFiles all refer to the same font. onViewCreated then colors the current choice and wires the
 * clicks. Tapping a different font reports its file name to the FontClickListener and dismisses
 * the dialog, while tapping the current font does nothing.
 */
package com.torvavel.diary.with.lock.secret.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.callback.FontClickListener;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class FontPickerDialog extends DialogFragment {

    private TextView[] fontViews;
    private FontClickListener fontListener;
    /**
     * Cleared and refilled in onCreateView, so a recreated view never holds duplicate entries; the
     * order must match fontViews.
     */
    public ArrayList<String> fontFiles = new ArrayList<>();
    private ArrayList<TextView> fontViewList = new ArrayList<>();
    private int index;
    private String fontType;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int color = 0;
        // Only theme numbers 1 and 2 set a color, and the second getColor in each branch is the
        // one kept; any other number leaves 0, which as a color int is fully transparent.
        if (PrefUtils.getInt(getActivity(), "theme_number") == 1) {
            color = getResources().getColor(R.color.colorPrimaryDark);
            color = getResources().getColor(R.color.colorPrimary);
        }
        if (PrefUtils.getInt(getActivity(), "theme_number") == 2) {
            color = getResources().getColor(R.color.colorPrimaryDark1);
            color = getResources().getColor(R.color.colorPrimary1);
        }

        // indexOf maps the saved file name to its view, for example "Handlee.ttf" to position 5.
        fontViews[fontFiles.indexOf(fontType)].setBackgroundColor(color);
        fontViews[fontFiles.indexOf(fontType)].setTextColor(Color.WHITE);

        for (int i = 0; i < fontFiles.size(); i++) {
            // Each font is loaded from the root of the app's assets by its file name, so a missing
            // file fails here.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), fontFiles.get(i));
            fontViewList.get(i).setTypeface(font);
        }
        for (int i = 0; i < fontViews.length; i++) {
            final int position = i;
            fontViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index = position;
                    // The string compare makes a tap on the current font a no-op that leaves the
                    // dialog open.
                    if (!fontType.equals(fontFiles.get(index))) {
                        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), fontFiles.get(index));
                        fontType = fontFiles.get(index);
                        // setFontListener must have been called before a new font is chosen, since
                        // the listener is used without a null check.
                        fontListener.onFontClick(fontType);
                        getDialog().dismiss();
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.row_fonts, container, false);
        getDialog().setTitle("DialogFragment Tutorial");
        // Read before the views and file list are built, and used by onViewCreated to pick the
        // highlighted view.
        fontType = PrefUtils.getString(getActivity(), "font_type");

        fontViews = new TextView[]{
                view.findViewById(R.id.sans),
                view.findViewById(R.id.serif),
                view.findViewById(R.id.monospace),
                view.findViewById(R.id.blackjar),
                view.findViewById(R.id.comicneue),
                view.findViewById(R.id.handlee),
                view.findViewById(R.id.walkway),
                view.findViewById(R.id.pacifico),
        };

        fontFiles.clear();
        fontFiles.add("Sans.ttf");
        fontFiles.add("Serif.ttf");
        fontFiles.add("Monospace.ttf");
        fontFiles.add("BlackJar.ttf");
        fontFiles.add("ComicNeue.ttf");
        fontFiles.add("Handlee.ttf");
        fontFiles.add("Walkway.ttf");
        fontFiles.add("Pacifico.ttf");

        fontViewList.clear();
        fontViewList.addAll(Arrays.asList(fontViews));

        return view;
    }

    public void setFontListener(FontClickListener fontListener) {
        this.fontListener = fontListener;

    }
}

/*
 * A dialog for choosing one of five text sizes. Option i is tied to sizes[i] and sizeNames[i]. A
 * tap stores the point size under fontSizeKey and the index under sizeIndexKey, sets
 * SettingActivity.fontSizeChanged, dismisses the dialog and reports the name to the listener. On
 * opening, the saved index is highlighted in the current theme color, and theme colors are loaded
 * first if none are loaded yet.
 */
package com.torvavel.diary.with.lock.secret.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.activity.SettingActivity;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class TextSizeDialog extends DialogFragment {
    private CardView cardView;
    private TextView[] sizeViews;
    private OnSizeClickListener listener;
    /**
     * Parallel to sizeViews and sizeNames: for example, index 2 is the third view and the third
     * name, and stores 18.
     */
    private int[] sizes = new int[]{14, 16, 18, 22, 26};
    private List<String> sizeKeys = new ArrayList<>();
    private Context context = getActivity();
    ArrayList<String> sizeNames = new ArrayList<>();

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Theme colors are loaded only when the shared list is empty.
        if (AppState.themeColors.size() == 0) {
            AppState.themeColors.clear();
            AppState.loadThemes(getActivity());
        }

        for (int i = 0; i < 5; i++) {

            // A saved index outside 0 to 4 leaves every option unhighlighted.
            if (PrefUtils.getInt(getActivity(), AppState.sizeIndexKey) == i) {
                // theme_number indexes themeColors directly, so it must be a valid position in the
                // loaded list.
                sizeViews[i].setBackgroundColor(AppState.themeColors.get(PrefUtils.getInt(getActivity(), "theme_number")));
                sizeViews[i].setTextColor(Color.WHITE);
            }
        }

        for (int i = 0; i < sizeViews.length; i++) {
            final int position = i;
            sizeViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both values are written: the size for text rendering and the index for the
                    // next highlight.
                    PrefUtils.putInt(getActivity(), AppState.fontSizeKey, sizes[position]);
                    PrefUtils.putInt(getActivity(), AppState.sizeIndexKey, position);
                    getDialog().dismiss();
                    SettingActivity.fontSizeChanged = true;
                    // The listener is used without a null check, so setListener must be called
                    // before the dialog is shown.
                    listener.onClick(sizeNames.get(position));
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs on every dismissal, including a cancel without a choice, so the flag is set
        // even when no size changed.
        SettingActivity.fontSizeChanged = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dailog_font_size, container, false);
        getDialog().setTitle("DialogFragment Tutorial");
        cardView = view.findViewById(R.id.cv);

        sizeViews = new TextView[]{
                view.findViewById(R.id.tv_vs),
                view.findViewById(R.id.tv_s),
                view.findViewById(R.id.tv_m),
                view.findViewById(R.id.tv_l),
                view.findViewById(R.id.tv_vl),
        };

        sizeKeys.add("vs");
        sizeKeys.add("s");
        sizeKeys.add("m");
        sizeKeys.add("l");
        sizeKeys.add("vl");

        // Cleared before refilling so there are always exactly five names, matching positions 0 to
        // 4.
        sizeNames.clear();
        sizeNames.add("Tiny");
        sizeNames.add("Small");
        sizeNames.add("Medium (Defualt)");
        sizeNames.add("Large");
        sizeNames.add("Huge");

        return view;
    }

    public void setListener(OnSizeClickListener listener) {
        this.listener = listener;
    }

    public interface OnSizeClickListener {
        void onClick(String name);
    }
}

/*
 * Shows a two-choice dialog for picking a light or dark theme and reports the choice to a listener
 * set by the caller. onCreateView inflates the layout and finds both option views, and
 * onViewCreated, which runs after it, wires their clicks. Each click compares the choice with the
 * stored theme_number, calls the listener only when the theme changes, and closes the dialog. Any
 * dismissal then sets SettingActivity.themeChanged.
 */
package com.torvavel.diary.with.lock.secret.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.activity.SettingActivity;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

public class ThemeDialogFragment extends DialogFragment {
    /**
     * setListener must run before a tap picks a theme other than the stored one, because the click
     * handlers call this listener directly.
     */
    private ThemeListener listener;
    private LinearLayout lightThemeView;
    private LinearLayout darkThemeView;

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
        // Drops the title bar and makes the window background transparent, so only the inflated
        // layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // Theme 1 is light, theme 2 is dark; only notify when the theme actually changes
        lightThemeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PrefUtils.getInt(getActivity(), "theme_number") != 1){
                    listener.onThemeSelected(1);
                }
                getDialog().dismiss();
            }
        });
        darkThemeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PrefUtils.getInt(getActivity(), "theme_number") != 2){
                    listener.onThemeSelected(2);
                }
                getDialog().dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Set on every dismissal, including a tap on the theme already in use and a close by the
        // back button.
        SettingActivity.themeChanged = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_theme, container, false);
        getDialog().setTitle("DialogFragment Tutorial");
        lightThemeView = v.findViewById(R.id.lnr_light);
        darkThemeView = v.findViewById(R.id.lnr_dark);
        return v;
    }

    public void setListener(ThemeListener listener) {
        this.listener = listener;
    }

    public interface ThemeListener {
        void onThemeSelected(int themeNumber);
    }
}

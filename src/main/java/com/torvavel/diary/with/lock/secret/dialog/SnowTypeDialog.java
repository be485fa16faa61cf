/*
 * A dialog with five options whose chosen index is saved under "snow_type". onCreateView binds the
 * five TextViews in index order. onViewCreated makes the window background transparent, loads the
 * theme colors if none are loaded yet, and highlights the saved option in the color of the current
 * theme. Each option then dismisses the dialog and saves its own position when tapped.
 */
package com.torvavel.diary.with.lock.secret.dialog;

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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import org.jetbrains.annotations.Nullable;

public class SnowTypeDialog extends DialogFragment {

    private CardView cardView;
    private TextView[] snowViews;
    private OnSnowTypeListener listener;
    private Context context = getActivity();

    @Override
    public void show(FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, @Nullable String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {


        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Theme colors are loaded lazily, only when the shared list is empty, so later dialogs
        // reuse the first load.
        if (AppState.themeColors.size() == 0) {
            AppState.themeColors.clear();
            AppState.loadThemes(getActivity());
        }

        for (int i = 0; i < 5; i++) {

            // The saved index is compared with 0 to 4, so a value outside that range highlights no
            // option.
            if (PrefUtils.getInt(getActivity(), "snow_type") == i) {
                // theme_number is used directly as an index into themeColors, so it must be within
                // the loaded list.
                snowViews[i].setBackgroundColor(AppState.themeColors.get(PrefUtils.getInt(getActivity(), "theme_number")));
                snowViews[i].setTextColor(Color.WHITE);
            }
        }

        for (int i = 0; i < snowViews.length; i++) {
            final int position = i;
            snowViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissal is requested first, and the preference is still written in the
                    // same click.
                    getDialog().dismiss();
                    PrefUtils.putInt(getActivity(), "snow_type", position);
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Requested here, before the dialog gets its content view, because window features cannot
        // be requested after content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_snow_flake, container, false);
        getDialog().setTitle("DialogFragment Tutorial");
        cardView = view.findViewById(R.id.cv);

        // The array order fixes the stored index: position 0 is the first view and position 4 the
        // last.
        snowViews = new TextView[]{
                view.findViewById(R.id.tv_vs),
                view.findViewById(R.id.tv_s),
                view.findViewById(R.id.tv_m),
                view.findViewById(R.id.tv_l),
                view.findViewById(R.id.tv_vl),
        };

        return view;
    }

    public void setListener(OnSnowTypeListener listener) {
        this.listener = listener;
    }

    public interface OnSnowTypeListener {
        void onSnowTypeSelected(String type);
    }
}

/*
 * Lists the available themes from AppState.themeImages and lets the user pick one. Each row shows
 * the theme's image and a background colored from the current theme_number preference. A check
 * mark appears on the row whose position equals the theme stored under AppState.themeKey. A tap
 * sets AppState.themeChanged and shows an interstitial; when it starts, the chosen position is
 * saved under themeKey and the hosting Activity finishes.
 */
package com.torvavel.diary.with.lock.secret.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.diary.with.lock.secret.MainApplication;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.callback.StateListener;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

public class ThemeAdapter extends RecyclerView.Adapter {

    private Context context;
    private ThemeCallback callback;

    /**
     * Position of the last tapped theme. The interstitial callback reads this field rather than
     * the click's argument.
     */
    private int selectedPosition;

    public ThemeAdapter(Context context, ThemeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((ThemeViewHolder) viewHolder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public ThemeViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_change_bg, parent, false);
        return new ThemeViewHolder(view);
    }

    public void bindHolder(@NonNull ThemeViewHolder holder, int position) {
        holder.image.setImageBitmap(AppState.themeImages.get(position));
        // Any theme_number other than 1 or 2 leaves primaryDarkColor at 0, which gives a fully
        // transparent background.
        int primaryDarkColor = 0, primaryColor = 0;
        if (PrefUtils.getInt(context, "theme_number") == 1) {
            primaryDarkColor = context.getResources().getColor(R.color.colorPrimaryDark);
            primaryColor = context.getResources().getColor(R.color.colorPrimary);
        }
        if (PrefUtils.getInt(context, "theme_number") == 2) {
            primaryDarkColor = context.getResources().getColor(R.color.colorPrimaryDark1);
            primaryColor = context.getResources().getColor(R.color.colorPrimary1);
        }
        // The row background must be a GradientDrawable for this cast, and its fill is replaced on
        // every bind.
        GradientDrawable drawable = (GradientDrawable) holder.background.getBackground();
        drawable.setColor(primaryDarkColor);

        // Example: with 2 stored under themeKey, only the row at position 2 shows the check mark.
        holder.checkMark.setVisibility(PrefUtils.getInt(context, AppState.themeKey)
                == (position) ? View.VISIBLE : View.GONE);

        holder.background.setOnClickListener(view -> changeTheme(position, view));
    }

    /**
     * themeChanged is set before the interstitial, so the flag is set even if onStart never runs.
     * The preference is written only in onStart.
     */
    private void changeTheme(int i, View view) {
        selectedPosition = i;
        AppState.themeChanged = true;
        MainApplication.showInterstitial((Activity) context, null, false, new StateListener() {
            @Override
            public void onStart() {
                PrefUtils.putInt(context, AppState.themeKey, selectedPosition);
                ((Activity) context).finish();
            }

            @Override
            public void onStop() {

            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows themeImages, which bindHolder also indexes by position.
        return AppState.themeImages.size();
    }

    public interface ThemeCallback {

    }

    class ThemeViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout background;
        ImageView image;
        ImageView checkMark;

        ThemeViewHolder(View v) {
            super(v);
            background = v.findViewById(R.id.cv_bg);
            image = v.findViewById(R.id.iv_image);
            checkMark = v.findViewById(R.id.iv_check);
        }
    }
}

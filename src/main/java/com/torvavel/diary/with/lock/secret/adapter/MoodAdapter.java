/*
 * Shows the selectable moods in a RecyclerView, one row per entry of AppUtils.moodIcons, each with
 * the name at the same index of AppUtils.moodNames. onCreateViewHolder and onBindViewHolder hand
 * off to createHolder and bindHolder. A tap passes the mood's index to EditActivity.setMood, so
 * the context given to the constructor must be an EditActivity.
 */
package com.torvavel.diary.with.lock.secret.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.activity.EditActivity;
import com.torvavel.diary.with.lock.secret.util.AppUtils;

public class MoodAdapter extends RecyclerView.Adapter {

    Context context;

    public MoodAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((MoodViewHolder) viewHolder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public MoodViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_mood, parent, false);
        return new MoodViewHolder(view);
    }

    public void bindHolder(@NonNull MoodViewHolder holder, int position) {
        // position indexes both arrays, so a moodNames shorter than moodIcons throws at bind.
        holder.icon.setImageResource(AppUtils.moodIcons[position]);
        holder.nameView.setText(AppUtils.moodNames[position]);
        // The tapped mood is identified only by its position, which is also its index into both
        // arrays.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditActivity) context).setMood(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from moodIcons alone, and each call writes that length to the log.
        Log.e("EmojiAdapter", "getItemCount: --> " + AppUtils.moodIcons.length);
        return AppUtils.moodIcons.length;
    }


    public class MoodViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;
        LinearLayout container;

        /**
         * Looks up the icon, name and clickable container of view_mood once per holder.
         */
        public MoodViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_emoji_icon);
            nameView = view.findViewById(R.id.tv_mood_name);
            container = view.findViewById(R.id.lnr_emoji);

        }
    }
}

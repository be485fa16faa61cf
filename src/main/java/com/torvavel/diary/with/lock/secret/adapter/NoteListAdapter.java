/*
 * Binds the shared AppState.notes list to diary rows in a RecyclerView, reading every value from
 * that list by position. Each row shows the title, content, time, mood icon, image count and a
 * favorite star. Tapping a row opens EditActivity with the note. The row's popup menu can view,
 * share as plain text, delete after a confirmation, or toggle the favorite flag, and the last two
 * write through DiaryDatabaseHelper. After those writes, clearAllNotes empties the list and calls
 * SuccessListener.onSuccess on the context, so the constructor's Context must be an Activity that
 * implements SuccessListener.
 */
package com.torvavel.diary.with.lock.secret.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.activity.EditActivity;
import com.torvavel.diary.with.lock.secret.callback.SuccessListener;
import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.AppUtils;

/**
 * Uses the raw RecyclerView.Adapter type; the two overrides near the end forward to
 * inflateViewHolder and bindNoteRow, casting each holder to NoteViewHolder.
 */
public class NoteListAdapter extends RecyclerView.Adapter {
    /**
     * Used to start activities and build dialogs, and cast to Activity and SuccessListener.
     */
    Context context;

    public NoteListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Inflates row_diary against the parent so its layout params apply, without attaching it,
     * because RecyclerView attaches rows itself.
     */
    @NonNull
    public NoteViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_diary, parent, false);
        return new NoteViewHolder(view);
    }

    /**
     * Reads every field from AppState.notes at this position, so the list must match what
     * getItemCount reported until the adapter is notified.
     */
    public void bindNoteRow(@NonNull NoteViewHolder holder, int position) {

        holder.titleView.setText(AppState.notes.get(position).title);
        holder.contentView.setText(AppState.notes.get(position).content);
        holder.timeView.setText(AppState.formatTime(AppState.notes.get(position).timeSecond));
        // feeling is used as an index into AppUtils.moodIcons, so it must be within that array's
        // bounds.
        holder.moodView.setImageResource(AppUtils.moodIcons[AppState.notes.get(position).feeling]);
        holder.imagesCountView.setText("Images:- " + AppState.notes.get(position).photos.size());

        // Only fav == 1 shows the star; any other value hides it with GONE so it takes no space.
        if (AppState.notes.get(position).fav == 1) {
            holder.favView.setVisibility(View.VISIBLE);
            holder.favView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fav));
        } else {
            holder.favView.setVisibility(View.GONE);
        }

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // EditActivity receives update=true and the note under "ARRAYLIST" inside the
                // "BUNDLE" extra; the note type must be Serializable for putSerializable.
                Intent i = new Intent(context, EditActivity.class);
                i.putExtra("update", true);
                Bundle b = new Bundle();
                b.putSerializable("ARRAYLIST", AppState.notes.get(position));
                i.putExtra("BUNDLE", b);
                context.startActivity(i);
            }
        });
        Log.e("TAG->", "onBindViewHolder: " + AppState.notes.get(position).dateSecond);
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favorite state read when the menu opens sets the first item's title and
                // decides what nav_fav writes.
                int favorite = AppState.notes.get(position).fav;
                PopupMenu popup = new PopupMenu(context, holder.moreView);
                popup.inflate(R.menu.menu_note);
                // The item at index 0 of menu_note gets the favorite-toggle title.
                if (favorite == 0) {
                    popup.getMenu().getItem(0).setTitle("Add to favorites");
                } else {
                    popup.getMenu().getItem(0).setTitle("Remove from favorites");
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.nav_view:
                                Intent i = new Intent(context, EditActivity.class);
                                i.putExtra("update", true);
                                Bundle b = new Bundle();
                                b.putSerializable("ARRAYLIST", AppState.notes.get(position));
                                i.putExtra("BUNDLE", b);
                                context.startActivity(i);
                                return true;

                            case R.id.nav_share:
                                AppState.isSharing = true;
                                // Builds one labelled field per line: date, time, mood name (from
                                // moodNames by the same feeling index), title and description.
                                StringBuilder shareText = new StringBuilder().append("Date:- ")
                                        .append(AppState.formatDate(AppState.notes.get(position).dateSecond))
                                        .append("\nTime:- ")
                                        .append(AppState.formatTime(AppState.notes.get(position).timeSecond))
                                        .append("\nMood:- ")
                                        .append(AppUtils.moodNames[AppState.notes.get(position).feeling])
                                        .append("\nTitle:- ")
                                        .append(AppState.notes.get(position).title)
                                        .append("\nDescription:- ")
                                        .append(AppState.notes.get(position).content);

                                // ACTION_SEND with text/plain wrapped in a chooser lets the user
                                // pick any app that accepts plain text.
                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
                                context.startActivity(Intent.createChooser(shareIntent, "Share using"));
                                return true;

                            case R.id.nav_delete:

                                // The note is deleted only on Yes; No or cancelling the dialog
                                // just closes it.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setMessage("Are you sure you want to delete this note ?").setCancelable(true)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                // The id is the key the database uses for
                                                // this note. After deleting, the whole list is
                                                // emptied and the host is asked to refill it.
                                                notifyItemRemoved(position);
                                                DiaryDatabaseHelper.getInstance(context).deleteDiary(AppState.notes.get(position).id);
                                                clearAllNotes(context);
                                            }
                                        });
                                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                                return true;

                            case R.id.nav_fav:
                                String message = "";

                                // Toggle: a stored 0 becomes 1 with the "Added" message, and any
                                // non-zero value becomes 0.
                                int fav = 0;
                                if (favorite == 0) {
                                    fav = 1;
                                    message = "Added to favorites";
                                } else {
                                    message = "Remove from favorites";
                                }
                                // The database is written first; clearing the list afterwards
                                // makes the host reload notes that include the new value.
                                DiaryDatabaseHelper.getInstance(context).setFavorite(AppState.notes.get(position).id, fav);
                                String finalMessage = message;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(context.getApplicationContext(), finalMessage, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                clearAllNotes(context);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes from the shared list, so any change to AppState.notes needs a notify
        // call to keep the rows in step.
        return AppState.notes.size();
    }


    /**
     * Empties the shared list and refreshes, leaving zero rows until the host refills
     * AppState.notes in onSuccess; the cast throws ClassCastException if the context does not
     * implement SuccessListener.
     */
    public void clearAllNotes(Context context) {
        AppState.notes.clear();
        this.notifyDataSetChanged();
        ((SuccessListener) context).onSuccess();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindNoteRow((NoteViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Looks up each row's views once at inflation, so binding only sets values.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder {

        TextView timeView, titleView, contentView, imagesCountView;
        ImageView moodView, moreView, favView;
        LinearLayout rowLayout;

        public NoteViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.tv_time);
            titleView = view.findViewById(R.id.tv_title);
            contentView = view.findViewById(R.id.tv_content);
            imagesCountView = view.findViewById(R.id.tv_images_count);
            moodView = view.findViewById(R.id.iv_mood);
            moreView = view.findViewById(R.id.iv_more);
            rowLayout = view.findViewById(R.id.lnr_view);
            favView = view.findViewById(R.id.iv_fav);
        }


    }
}

/*
 * Binds each entry of the shared AppState.diaryEntries list to a diary row and routes row actions.
 * A tap on the row hands the position to the hosting HomeActivity. The overflow menu edits,
 * toggles favorite, shares or deletes that entry. The adapter keeps no list of its own, so its
 * count and every bind read AppState.diaryEntries directly. After a favorite change or a delete,
 * it writes through DiaryDatabaseHelper and then calls the SuccessListener, which is the caller's
 * hook to reload that list. The context must be a HomeActivity, or the casts in the tap and toast
 * handlers throw ClassCastException.
 */
package com.torvavel.diary.with.lock.secret.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.torvavel.diary.with.lock.secret.activity.HomeActivity;
import com.torvavel.diary.with.lock.secret.callback.SuccessListener;
import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.AppUtils;

public class DiaryAdapter extends RecyclerView.Adapter {
    /**
     * Used for resources, dialogs and starting activities. It is also cast to HomeActivity for row
     * taps and to Activity for the favorite toast.
     */
    Context context;
    /**
     * Called from refreshList after each favorite toggle or delete. It is the only way the adapter
     * signals that AppState.diaryEntries needs reloading.
     */
    private SuccessListener listener;

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder, the only creator used by onCreateViewHolder,
        // always returns a DiaryViewHolder.
        this.bindRow((DiaryViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    public DiaryAdapter(Context context, SuccessListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    public DiaryViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving attachment to RecyclerView, which adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_diary, parent, false);
        return new DiaryViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    public void bindRow(@NonNull DiaryViewHolder diaryViewHolder, final int position) {
        // Every line here indexes AppState.diaryEntries with the same position, so position must
        // be below the list's size or get throws.
        diaryViewHolder.title.setText(AppState.diaryEntries.get(position).title);
        diaryViewHolder.content.setText(AppState.diaryEntries.get(position).content);
        diaryViewHolder.time.setText(AppState.formatTime(AppState.diaryEntries.get(position).timeSecond));
        // feeling is used as an index into AppUtils.moodIcons, so it must lie within that array.
        // For example, feeling 2 picks the third icon.
        diaryViewHolder.mood.setImageResource(AppUtils.moodIcons[AppState.diaryEntries.get(position).feeling]);
        // Shows the size of the entry's photos list, so photos must not be null. An entry with
        // three photos reads "Images:- 3".
        diaryViewHolder.imagesCount.setText("Images:- " + AppState.diaryEntries.get(position).photos.size());

        // Only the value 1 shows the icon. Because holders are recycled, the else branch must hide
        // it again for a row that previously showed a favorite.
        if (AppState.diaryEntries.get(position).fav == 1) {
            diaryViewHolder.favIcon.setVisibility(View.VISIBLE);
            diaryViewHolder.favIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fav));
        } else {
            diaryViewHolder.favIcon.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, replacing the old one, so a recycled holder opens
        // the position it is now showing.
        diaryViewHolder.viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).openEntry(position);
            }
        });

        diaryViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // fav is read once when the menu opens, so the menu title and the later toggle
                // decision both use this same snapshot.
                final int favorite = AppState.diaryEntries.get(position).fav;
                PopupMenu popup = new PopupMenu(context, diaryViewHolder.moreButton);
                popup.inflate(R.menu.menu_note);

                // Item 0 of menu_note is relabelled. A value of 0 offers adding, and any other
                // value offers removing.
                if (favorite == 0) {
                    popup.getMenu().getItem(0).setTitle("Add to favorites");
                } else {
                    popup.getMenu().getItem(0).setTitle("Remove from favorites");
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // An id outside the four handled cases falls through to return false,
                        // leaving the click unhandled by this listener.
                        switch (menuItem.getItemId()) {
                            case R.id.nav_view:
                                // Opens EditActivity in update mode. The entry object goes under
                                // "ARRAYLIST" inside the "BUNDLE" extra, which putSerializable
                                // allows only because the entry type is Serializable.
                                Intent i = new Intent(context, EditActivity.class);
                                i.putExtra("update", true);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("ARRAYLIST", AppState.diaryEntries.get(position));
                                i.putExtra("BUNDLE", bundle);
                                context.startActivity(i);
                                return true;
                            case R.id.nav_fav:
                                // The favorite value flips: 0 becomes 1, and any other value
                                // becomes 0. The row is found in the database by its id,
                                // which serves as the entry's key.
                                int isFav = 0;
                                // Starts as the removal message and is replaced only when the
                                // snapshot was 0.
                                String successMessage = "Remove from favorites";
                                if (favorite == 0) {
                                    isFav = 1;
                                    successMessage = "Added to favorites";
                                }
                                // The database write happens before the toast and the refresh.
                                // AppState.diaryEntries itself is not changed here.
                                DiaryDatabaseHelper.getInstance(context).setFavorite(AppState.diaryEntries.get(position).id, isFav);

                                // Copied to a final local so the anonymous Runnable below can
                                // capture it.
                                final String finalSuccessMessage = successMessage;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context.getApplicationContext(),
                                                finalSuccessMessage, Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // The listener must reload the list, since the adapter leaves
                                // AppState.diaryEntries as it was.
                                refreshList(context);
                                return true;
                            case R.id.nav_share:
                                // The flag is set before the chooser starts, while this activity
                                // is still in front.
                                AppState.isSharing = true;
                                StringBuilder s = new StringBuilder();
                                // Builds five lines of plain text, for example "Date:- …", then
                                // "Time:- …", "Mood:- …", "Title:- …" and "Description:- …". Mood
                                // uses the same feeling index as moodIcons, here against
                                // moodNames.
                                s.append("Date:- " + AppState.formatDate(AppState.diaryEntries.get(position).dateSecond));
                                s.append("\nTime:- " + AppState.formatTime(AppState.diaryEntries.get(position).timeSecond));
                                s.append("\nMood:- " + AppUtils.moodNames[AppState.diaryEntries.get(position).feeling]);
                                s.append("\nTitle:- " + AppState.diaryEntries.get(position).title);
                                s.append("\nDescription:- " + AppState.diaryEntries.get(position).content);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, s.toString());
                                // createChooser shows the app picker every time rather than
                                // letting a default share target take over.
                                context.startActivity(Intent.createChooser(intent, "Share using"));
                                return true;
                            case R.id.nav_delete:
                                // The entry is deleted only on "Yes". Since the dialog is
                                // cancelable, back or an outside tap just closes it with nothing
                                // changed.
                                new AlertDialog.Builder(context)
                                        .setMessage("Are you sure you want to delete this note ?")
                                        .setCancelable(true)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                // AppState.diaryEntries is untouched by
                                                // notifyItemRemoved, so the id lookup on the next
                                                // line still finds the entry at this position.
                                                notifyItemRemoved(position);
                                                // The entry is deleted by its id, like the
                                                // favorite update.
                                                DiaryDatabaseHelper.getInstance(context).deleteDiary(AppState.diaryEntries.get(position).id);
                                                // The listener must reload the list after the
                                                // delete, as with the favorite toggle.
                                                refreshList(context);
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create()
                                        .show();
                                return true;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count always follows the shared list's current size.
        return AppState.diaryEntries.size();
    }

    /**
     * Both the favorite toggle and the delete end here, so the listener is the single point that
     * reloads the shown data.
     */
    private void refreshList(Context context) {
        listener.onSuccess();
    }

    /**
     * Looks up each child view once when the holder is created, so binds reuse these references
     * instead of calling findViewById again.
     */
    public class DiaryViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView title;
        TextView content;
        TextView imagesCount;
        LinearLayout viewContainer;
        ImageView mood;
        ImageView moreButton;
        ImageView favIcon;

        public DiaryViewHolder(View view) {
            super(view);
            this.time = view.findViewById(R.id.tv_time);
            this.title = view.findViewById(R.id.tv_title);
            this.content = view.findViewById(R.id.tv_content);
            this.imagesCount = view.findViewById(R.id.tv_images_count);
            this.mood = view.findViewById(R.id.iv_mood);
            this.moreButton = view.findViewById(R.id.iv_more);
            this.viewContainer = view.findViewById(R.id.lnr_view);
            this.favIcon = view.findViewById(R.id.iv_fav);
        }
    }
}

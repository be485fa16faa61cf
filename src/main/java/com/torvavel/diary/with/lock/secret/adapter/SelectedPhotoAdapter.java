/*
 * Shows the photos attached in the editor as a RecyclerView of thumbnails, each with a remove
 * button. addPhotos appends to the adapter's own list and rebinds every row. A tap opens
 * ViewImageActivity after an interstitial, and a long press reports the position to the
 * IndexListener. The remove button asks for confirmation, then removes the photo and switches
 * between EditActivity's static photo list and its empty-state text. Remove-button visibility is
 * read from AppState.editEnabled on each bind.
 */
package com.torvavel.diary.with.lock.secret.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvavel.diary.with.lock.secret.MainApplication;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.activity.EditActivity;
import com.torvavel.diary.with.lock.secret.activity.ViewImageActivity;
import com.torvavel.diary.with.lock.secret.callback.IndexListener;
import com.torvavel.diary.with.lock.secret.callback.StateListener;
import com.torvavel.diary.with.lock.secret.database.model.Photo;
import com.torvavel.diary.with.lock.secret.util.AppState;

import java.util.ArrayList;

public class SelectedPhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    private IndexListener listener;
    private ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Last holder passed to bindHolder. updateRemoveButton acts on this one holder only.
     */
    SelectedViewHolder holder;

    /**
     * showDeleteBtn is not stored. Remove-button visibility follows AppState.editEnabled
     * instead.
     */
    public SelectedPhotoAdapter(Context context, boolean showDeleteBtn, IndexListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((SelectedViewHolder) viewHolder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public SelectedViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_add_image, parent, false);
        return new SelectedViewHolder(view);
    }

    /**
     * holder is stored before updateRemoveButton runs, because that method reads the field, not
     * the parameter. Each listener captures position at bind time. Every removal calls
     * notifyDataSetChanged, which rebinds the rows so the captured positions match the list again.
     */
    public void bindHolder(@NonNull SelectedViewHolder holder, int position) {
        this.holder = holder;
        updateRemoveButton();
        holder.loadImage(getPhoto(position).url);

        holder.selectedImage.setOnClickListener(new OpenClickListener(position));
        holder.removeButton.setOnClickListener(new RemoveClickListener(position));
        holder.selectedImage.setOnLongClickListener(new ItemLongClickListener(position));
    }

    public void updateRemoveButton() {
        if (AppState.editEnabled) {

            holder.removeButton.setVisibility(View.VISIBLE);
        } else {
            holder.removeButton.setVisibility(View.GONE);
        }
    }

    public Photo getPhoto(int position) {
        return photos.get(position);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * Appends with no duplicate check, so adding the same photos twice shows them twice.
     */
    public void addPhotos(ArrayList<Photo> photos) {
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    class SelectedViewHolder extends RecyclerView.ViewHolder {
        public ImageView selectedImage;
        public ImageView removeButton;

        public SelectedViewHolder(View v) {
            super(v);
            selectedImage = v.findViewById(R.id.iv_selected_image);
            removeButton = v.findViewById(R.id.iv_remove);
        }

        @SuppressLint({"NewApi", "CheckResult"})
        public void loadImage(String url) {
            Glide.with(context)
                    .load(url)
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(selectedImage.getDrawable())
                    .thumbnail(.3f)
                    .error(R.drawable.ic_only_picture)
                    .into(selectedImage);
        }
    }

    /**
     * Removes by index, so position must still be within photos or ArrayList throws.
     */
    private void removePhoto(int position) {
        photos.remove(position);
        // switch the editor between its photo list and the empty state
        if (photos.size() > 0) {
            EditActivity.photoList.setVisibility(View.VISIBLE);
            EditActivity.noPhotoText.setVisibility(View.GONE);
        } else {
            EditActivity.photoList.setVisibility(View.GONE);
            EditActivity.noPhotoText.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    class ItemLongClickListener implements View.OnLongClickListener {
        final int position;

        ItemLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press only reports the position to the listener. The photo stays in this
            // adapter's list.
            if (listener != null) {
                listener.onItemRemoved(position);
            }
            return true;
        }

    }

    class OpenClickListener implements View.OnClickListener {
        final int position;

        OpenClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Without a listener a tap does nothing. The context must be an Activity for the
            // interstitial call.
            if (listener != null) {
                MainApplication.showInterstitial((Activity) context, null, false, new StateListener() {
                    @Override
                    public void onStart() {
                        // Runs when the interstitial reports its start. The whole list goes to the
                        // preview as a Serializable ArrayList extra, together with the tapped
                        // index.
                        listener.onItemSelected(position);
                        Intent gotoPreview = new Intent(context, ViewImageActivity.class)
                                .putExtra("pos", position)
                                .putExtra("photos", photos);
                        context.startActivity(gotoPreview);
                    }

                    @Override
                    public void onStop() {

                    }
                });

            }
        }
    }

    class RemoveClickListener implements View.OnClickListener {
        final int position;

        RemoveClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The dialog is offered only while editing is enabled, matching the visibility set by
            // updateRemoveButton.
            if (AppState.editEnabled) {
                new AlertDialog.Builder(context)
                        .setMessage("Are you sure you want to remove photo ?")
                        .setCancelable(true)
                        .setPositiveButton("YES", (dialog, id) -> confirmRemove(dialog, id))
                        .setNegativeButton("NO", (dialog, id) -> dismissDialog(dialog, id))
                        .setOnDismissListener(dialog -> onDismiss(dialog))
                        .create()
                        .show();
            }
        }

        /**
         * Removal happens only on YES. NO just dismisses the dialog.
         */
        private void confirmRemove(DialogInterface dialog, int id) {
            removePhoto(position);
            dialog.dismiss();
        }

        private static void onDismiss(DialogInterface dialog) {

        }

        private static void dismissDialog(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    }
}

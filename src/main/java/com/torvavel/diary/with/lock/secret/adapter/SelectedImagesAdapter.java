/*
 * Displays picked image paths, each row with a remove button and click and long-click hooks. Paths
 * enter only through addImages. removeImage drops the same index from its own list and from
 * AppState.selectedImagePaths, then calls back into the hosting GalleryViewActivity to update its
 * count and gallery. Clicks and long clicks report the bound position to the IndexListener if one
 * is set.
 */
package com.torvavel.diary.with.lock.secret.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.activity.GalleryViewActivity;
import com.torvavel.diary.with.lock.secret.callback.IndexListener;
import com.torvavel.diary.with.lock.secret.util.AppState;

import java.util.ArrayList;

/**
 * Shows the picked images with a remove button. Its paths list is kept in step, index by index,
 * with AppState.selectedImagePaths.
 */
public class SelectedImagesAdapter extends RecyclerView.Adapter {

    /**
     * May be null. Both click listeners check for it before calling.
     */
    private IndexListener listener;
    /**
     * Used by Glide for loading, and cast to GalleryViewActivity in removeImage, so it must be
     * that activity.
     */
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindImage((SelectedImageViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return this.createImageHolder(parent, viewType);
    }

    public SelectedImagesAdapter(Context context, IndexListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    public SelectedImageViewHolder createImageHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_image, parent, false);
        return new SelectedImageViewHolder(v);
    }

    public void bindImage(@NonNull SelectedImageViewHolder selectedHolder, int position) {
        selectedHolder.loadImage(getPath(position));
        selectedHolder.removeButton.setVisibility(View.VISIBLE);
        // Each bind creates new listeners holding this position, replacing any from an earlier
        // bind of the same holder.
        selectedHolder.image.setOnClickListener(new ImageClickListener(position));
        selectedHolder.removeButton.setOnClickListener(new RemoveClickListener(position));
        selectedHolder.image.setOnLongClickListener(new LongClickListener(position));
    }

    public String getPath(int position) {
        // Throws for an index outside the list, so callers must stay below getItemCount.
        return this.paths.get(position);
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }

    /**
     * Appending here does not touch AppState.selectedImagePaths. Callers must add the same paths
     * there, in the same order, for removeImage to stay aligned.
     */
    public void addImages(ArrayList<String> imgs) {
        this.paths.addAll(imgs);
        notifyDataSetChanged();
    }


    /**
     * Holds the paths in display order, matching AppState.selectedImagePaths index by index.
     */
    private ArrayList<String> paths = new ArrayList<>();

    public void removeImage(int position) {
        // remove(int) removes by index on both lists. Removing position 1 from [a, b, c] leaves
        // [a, c] in each.
        this.paths.remove(position);
        AppState.selectedImagePaths.remove(position);
        ((GalleryViewActivity) context).updateSelectionCount();
        ((GalleryViewActivity) context).refreshGallery();
        // The following notifyDataSetChanged rebinds every row, so the listeners built in
        // bindImage get the shifted positions.
        this.notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    class SelectedImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView removeButton;

        public SelectedImageViewHolder(View v) {
            super(v);
            this.image = v.findViewById(R.id.iv_selected_image);
            this.removeButton = v.findViewById(R.id.iv_remove);
        }

        @SuppressLint({"NewApi", "CheckResult"})
        public void loadImage(String url) {
            // Using the current drawable as placeholder keeps the old picture visible until the
            // new one loads. thumbnail(0.3f) first shows a copy at 30% of full size.
            Glide.with(context).load(url)
                    .dontAnimate().placeholder(this.image.getDrawable()).thumbnail(0.3f).error(R.drawable.ic_picture)
                    .into(this.image);
        }
    }

    class RemoveClickListener implements View.OnClickListener {
        final int position;

        RemoveClickListener(int i) {
            position = i;
        }

        @Override
        public void onClick(View v) {
            // The position was fixed at bind time. It stays current because removeImage rebinds
            // every row afterwards.
            removeImage(position);
        }
    }

    class ImageClickListener implements View.OnClickListener {
        final int position;

        ImageClickListener(int i) {
            position = i;
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemSelected(position);
        }
    }

    class LongClickListener implements View.OnLongClickListener {
        final int position;

        LongClickListener(int i) {
            position = i;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no normal click follows it.
            if (listener != null)
                listener.onItemRemoved(position);
            return true;
        }
    }
}

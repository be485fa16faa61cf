/*
 * Shows image files as a grid of album cells. Each item is a HashMap whose "path" key holds a file
 * path, loaded into its cell with Glide. A cell whose path is already in
 * AppState.selectedImagePaths shows an overlay, and a tap on any other cell is passed to the
 * hosting GalleryViewActivity. items is what is displayed, while allItems keeps the constructor's
 * list. The filter replaces items with either allItems or the file-name matches, also storing the
 * matches in AppState.filteredImages.
 */
package com.torvavel.diary.with.lock.secret.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.activity.GalleryViewActivity;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GalleryAlbumAdapter extends RecyclerView.Adapter implements Filterable {

    private Activity activity;
    /**
     * The list currently displayed. It starts as the constructor's list, and publishResults swaps
     * it after each filter pass.
     */
    private ArrayList<HashMap<String, String>> items;
    /**
     * The unfiltered source for every filter pass. It is the same list object that items held at
     * construction.
     */
    private ArrayList<HashMap<String, String>> allItems;
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    private ArrayList<HashMap<String, String>> filteredItems = new ArrayList<>();
    private int themeColor, position = -1;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder always returns an AlbumViewHolder.
        bindAlbum((AlbumViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    public GalleryAlbumAdapter(Activity activity, ArrayList<HashMap<String, String>> items) {
        this.activity = activity;
        this.items = items;
        allItems = items;
        // The shared theme lists are loaded only when empty. The saved "theme_number" must then be
        // a valid index into AppState.themeColors, or get throws.
        if (AppState.themeColors.size() == 0) {
            AppState.themeColors.clear();
            AppState.themeTextColors.clear();
            AppState.loadThemes(activity);
        }
        themeColor = AppState.themeColors.get(PrefUtils.getInt(activity, "theme_number"));
    }

    @NonNull
    public AlbumViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_album_row, parent, false);
        return new AlbumViewHolder(v);
    }

    public void bindAlbum(@NonNull AlbumViewHolder holder, int n) {
        final int position = n;
        holder.galleryImage.setId(n);
        holder.cardView.setId(n);
        holder.transparentLayout.setId(n);
        holder.progressBar.setId(n);
        // Both overlays take the theme color on every bind, so recycled cells keep the current
        // theme.
        holder.selectedLayout.setBackgroundColor(themeColor);
        holder.transparentLayout.setBackgroundColor(themeColor);
        holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        try {
            // For a position beyond items the image is left as it was, but the click listener
            // below is still attached.
            if (items.size() > n) {
                HashMap<String, String> map = items.get(n);
                // The spinner stays visible until one of the Glide callbacks below hides it.
                holder.progressBar.setVisibility(View.VISIBLE);

                // The selection overlay is shown from AppState.selectedImagePaths on every bind, so
                // recycled rows show the right state.
                if (AppState.selectedImagePaths.contains(items.get(position).get("path"))) {
                    holder.selectedLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedLayout.setVisibility(View.GONE);
                }

                // With the disk cache off and the memory cache skipped, each bind decodes the file
                // again, so a changed file shows its new content. centerCrop fills the cell.
                Glide.with(activity).load(new File(map.get("path")))
                        .error(R.drawable.ic_launcher_foreground)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().dontAnimate()
                        .listener(new RequestListener<File, GlideDrawable>() {
                            // Returning true marks the failure as handled, so Glide does not put
                            // the error drawable into the target. Only the spinner is hidden.
                            @Override
                            public boolean onException(Exception e, File file, Target<GlideDrawable> target, boolean isFirstResource) {
                                holder.progressBar.setVisibility(View.GONE);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, File file, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.galleryImage.setImageDrawable(resource);
                                return true;
                            }
                        }).into(holder.galleryImage);

            }

        } catch (Exception ex) {
            // Any exception during binding is only logged. The cell still gets its click listener
            // below.
            ex.printStackTrace();
        }

        // The lambda captures the position at bind time. Filtering triggers a full rebind, which
        // refreshes it.
        holder.cardView.setOnClickListener(view -> addImage(position, holder, view));
    }

    private void addImage(int position, @NonNull AlbumViewHolder holder, View v) {
        try {
            // An index past the end still throws inside get and is caught below with the
            // "something went wrong" toast.
            if (items.size() > 0) {
                // A path that is already selected only shows a toast, so the same image is never
                // passed to the activity twice.
                if (AppState.selectedImagePaths.contains(items.get(position).get("path"))) {
                    Toast.makeText(activity.getApplicationContext(), "Already added", Toast.LENGTH_SHORT).show();
                } else {
                    ((GalleryViewActivity) activity).onPhotoSelected(items, position);
                    holder.selectedLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // The count follows items, so while a filter is active it is the number of matches.
        return this.items.size();
    }

    @Override
    public long getItemId(int n) {
        // The id is just the position, so it changes whenever a filter pass changes what sits at
        // that position.
        return n;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // A null or empty query restores allItems.
                if (charSequence != null) {
                    if (charSequence.length() != 0) {
                        // start each search from an empty result list
                        filteredItems = new ArrayList<>();
                        Iterator it = allItems.iterator();
                        while (it.hasNext()) {
                            HashMap hashMap = (HashMap) it.next();
                            // The match is a case-insensitive substring test on the file name
                            // only, not its folders. For example, the query "IMG" matches
                            // "/sdcard/DCIM/img_001.jpg" because "img_001.jpg" contains "img".
                            if (new File(hashMap.get("path").toString()).getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                filteredItems.add(hashMap);
                            }
                        }

                        // Only a non-empty query writes AppState.filteredImages. Clearing the
                        // query leaves the last matches there.
                        AppState.filteredImages = filteredItems;
                        filterResults.values = filteredItems;
                        filterResults.count = filteredItems.size();
                        return filterResults;
                    }
                }
                filterResults.values = allItems;
                filterResults.count = allItems.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter calls publishResults on the main thread. notifyDataSetChanged then
                // rebinds every cell against the new list.
                items = (ArrayList<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the cell's child views once at creation for reuse on every bind.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView galleryImage;
        RelativeLayout cardView;
        RelativeLayout selectedOverlay;
        LinearLayout transparentLayout;
        RelativeLayout selectedLayout;
        ProgressBar progressBar;


        public AlbumViewHolder(View v) {
            super(v);
            this.galleryImage = v.findViewById(R.id.galleryImage);
            this.cardView = v.findViewById(R.id.card_view);
            this.selectedOverlay = v.findViewById(R.id.ll_selected);
            this.transparentLayout = v.findViewById(R.id.ll_transparent);
            this.selectedLayout = v.findViewById(R.id.relSelectes);
            this.progressBar = v.findViewById(R.id.progressBar);
        }
    }
}

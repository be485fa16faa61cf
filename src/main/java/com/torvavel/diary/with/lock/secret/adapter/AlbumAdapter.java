/*
 * Lists photo albums in rows, each a map with "album_name", "count" and "path" keys, and lets a
 * search query narrow them. getView fills a recycled row from albums and loads the album's cover
 * image from its path with Glide, and a tap on the row opens GalleryViewActivity for that album.
 * albums is the list currently shown, while originalAlbums keeps the full list. Both start as the
 * same list, and the filter replaces albums with a matching subset or with originalAlbums again.
 * The context must be an Activity, since openAlbum casts it to start the gallery for a result.
 */
package com.torvavel.diary.with.lock.secret.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Currently shown albums. getCount, getView and openAlbum all index into it, so while a query
     * is active, positions refer to the filtered list.
     */
    private ArrayList<HashMap<String, String>> albums;
    /**
     * Full unfiltered list that the filter reads from. It is assigned only in the constructor.
     */
    private ArrayList<HashMap<String, String>> originalAlbums;
    private int themeColor;

    public AlbumAdapter(Context context, ArrayList<HashMap<String, String>> albums) {
        // Themes load on first use. themeTextColors is cleared as well so both lists are rebuilt
        // together and stay aligned by index.
        if (AppState.themeColors.size() == 0) {
            AppState.themeColors.clear();
            AppState.themeTextColors.clear();
            AppState.loadThemes(context);
        }
        // The saved theme_number picks an entry of AppState.themeColors, so a number outside the
        // loaded list throws here.
        themeColor = AppState.themeColors.get(PrefUtils.getInt(context, "theme_number"));
        this.context = context;
        this.albums = albums;
        this.originalAlbums = albums;
    }

    public class AlbumViewHolder {
        RelativeLayout albumLayout;
        RelativeLayout rootLayout;
        ImageView imageView;
        TextView countView;
        TextView titleView;
        ProgressBar progressBar;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int i) {
        return albums.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the index of the first map equal to this one. HashMap compares contents, so two
        // albums with identical entries both get the lower index.
        return albums.indexOf(getItem(i));
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final AlbumViewHolder albumHolder;
        // Child views are looked up only for a newly inflated row. A recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            albumHolder = new AlbumViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.album_row, parent, false);
            albumHolder.albumLayout = view.findViewById(R.id.relative_album);
            albumHolder.rootLayout = view.findViewById(R.id.rel_main);
            albumHolder.imageView = view.findViewById(R.id.galleryImage);
            albumHolder.countView = view.findViewById(R.id.gallery_count);
            albumHolder.titleView = view.findViewById(R.id.gallery_title);
            albumHolder.progressBar = view.findViewById(R.id.progressBar);
            view.setTag(albumHolder);
        } else {
            albumHolder = (AlbumViewHolder) view.getTag();
        }

        // On each bind these views take the row's position as their id, replacing the ids they
        // were found by.
        albumHolder.imageView.setId(position);
        albumHolder.countView.setId(position);
        albumHolder.titleView.setId(position);
        albumHolder.albumLayout.setId(position);
        albumHolder.progressBar.setId(position);
        albumHolder.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        try {
            if (albums != null && albums.size() > 0) {
                HashMap<String, String> data = albums.get(position);
                albumHolder.titleView.setText(data.get("album_name"));
                albumHolder.countView.setText(data.get("count"));
                // Loads the cover from the album path with no disk or memory caching, so each bind
                // decodes the file again. A missing or unreadable file shows the app icon.
                Glide.with(context)
                        .load(new File(data.get("path")))
                        .asBitmap()
                        .centerCrop()
                        .dontAnimate()
                        .error(R.drawable.appicon)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .listener(new RequestListener<File, Bitmap>() {

                            @Override
                            public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                                albumHolder.progressBar.setVisibility(View.GONE);
                                albumHolder.imageView.setImageResource(R.drawable.appicon);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                albumHolder.progressBar.setVisibility(View.GONE);
                                albumHolder.imageView.setImageBitmap(resource);
                                albumHolder.countView.setVisibility(View.VISIBLE);
                                albumHolder.titleView.setVisibility(View.VISIBLE);
                                return true;
                            }
                        })
                        .into(albumHolder.imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The click handler is attached again on every bind, so a recycled row opens the album now
        // at this position.
        albumHolder.rootLayout.setOnClickListener(clicked -> openAlbum(position, clicked));
        return view;
    }

    /**
     * Sends the album's name and path to the gallery screen with request code 10. position indexes
     * albums, the list currently shown.
     */
    private void openAlbum(int position, View v) {
        Intent galleryIntent = new Intent(context, com.torvavel.diary.with.lock.secret.activity.GalleryViewActivity.class);
        galleryIntent.putExtra("name", albums.get(position).get("album_name"));
        galleryIntent.putExtra("album_path", albums.get(position).get("path"));
        ((Activity) context).startActivityForResult(galleryIntent, 10);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            //Automatic on background thread
            @Override
            protected FilterResults performFiltering(CharSequence searchWord) {
                Log.e("TAG", "SEARCHED WORD===>" + searchWord);
                Log.e("TAG", "DATA SIZE==>" + originalAlbums.size());

                FilterResults filterResults = new FilterResults();
                if (searchWord == null || searchWord.length() == 0) {
                    filterResults.values = originalAlbums;
                    filterResults.count = originalAlbums.size();
                } else {
                    ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();
                    ArrayList<HashMap<String, String>> tempList = new ArrayList<>(originalAlbums);
                    for (HashMap<String, String> album : tempList) {
                        // Album names and the query are lowercased, so "Cam" matches "Camera". An
                        // entry without album_name throws.
                        if (album.get("album_name").toLowerCase().contains(searchWord.toString().toLowerCase())) {
                            filteredList.add(album);
                        }
                    }

                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();
                }
                return filterResults;
            }

            //Automatic on UI thread
            @Override
            protected void publishResults(CharSequence searchWord, FilterResults filterResults) {
                // Switches the shown list to the result. notifyDataSetChanged runs only when the
                // result is not null.
                albums = (ArrayList<HashMap<String, String>>) filterResults.values;
                if (albums != null) {
                    if (albums.size() == 0) {
                        Log.e("TAG", "publishResults: photos not found ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");

                    } else {
                        Log.e("TAG", "publishResults: photos not found ^^^^^^^^^^^^^^^^^22222222 else-----^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }
}

/*
 * Pages through photos in a ViewPager, one zoomable TouchImageView per Photo, with the photo's url
 * parsed as a Uri. The constructor copies the given photos into the adapter's own list, so later
 * changes to the caller's list do not change the pages. instantiateItem adds each inflated page to
 * the container and returns the page view itself as the key, which is why isViewFromObject
 * compares by identity.
 */
package com.torvavel.diary.with.lock.secret.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.custom.TouchImageView;
import com.torvavel.diary.with.lock.secret.database.model.Photo;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Photo> photos = new ArrayList<>();

    public PhotoPagerAdapter(Context context, ArrayList<Photo> photos) {
        this.context = context;
        this.photos.clear();
        this.photos.addAll(photos);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.e("CustomPagerAdapter", "CustomPagerAdapter: ----------- >>>>  > > > > > > ");
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View currentView = inflater.inflate(R.layout.row_view_images, container, false);
        TouchImageView image = currentView.findViewById(R.id.iv_my_photos);
        Log.e("TAG", "Zoom===>-----------------" + image.getZoom());
        image.setImageURI(Uri.parse(photos.get(position).url));
        container.addView(currentView);
        return currentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view created for this position. The cast requires the root of
        // row_view_images to be a LinearLayout.
        container.removeView((LinearLayout)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}

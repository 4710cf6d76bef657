/*
 * Supplies ViewPager pages, one per photo URL, each loaded with Glide. The mode is fixed at
 * construction: either a zoomable PhotoView filling the container, or an inflated partial-screen
 * layout whose inner ImageView receives the image. The object returned for a page is the view
 * added to the container, so isViewFromObject compares identity and destroyItem removes that view.
 * Because getItemPosition reports every page as gone, setPhotoUrls followed by
 * notifyDataSetChanged rebuilds all pages.
 */
package com.cyrazo.android.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.cyrazo.android.R;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewPagerAdapter extends PagerAdapter {
    private static final String LOG_TAG = "PhotoViewPagerAdapter";
    private String[] mPhotoUrls;
    private final boolean mFullPageAndAllowZoom;

    public PhotoViewPagerAdapter(String[] photoUrls, boolean fullPageAndAllowZoom) {
        mPhotoUrls = photoUrls;
        mFullPageAndAllowZoom = fullPageAndAllowZoom;
    }

    @Override
    public int getCount() {
        // A null array yields zero pages, so instantiateItem is not asked for any position.
        return mPhotoUrls != null ? mPhotoUrls.length : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View imageView;
        String photoUrl = mPhotoUrls[position];
        if (mFullPageAndAllowZoom) {
            imageView = new PhotoView(container.getContext());
            Glide.with(container.getContext())
                .load(photoUrl)
                .into((PhotoView) imageView);

            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(container.getContext().LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root drops the layout root's own layout parameters, so addView
            // applies the container's defaults.
            View layout = inflater.inflate(R.layout.photo_pager_photo_partial_screen, null);
            imageView = layout.findViewById(R.id.photo_in_photo_pager);
            Glide.with(container.getContext())
                .load(photoUrl)
                .into((ImageView) imageView);

            container.addView(layout);
            // Returns the outer layout rather than the inner image, so destroyItem removes the
            // whole page.
            imageView = layout;
        }

        return imageView;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View rootLayout, Object object) {
        return rootLayout == (View) object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is treated as removed on any data change, trading reuse for always
        // showing the current URLs.
        return POSITION_NONE;
    }

    public String[] getPhotoUrls() {
        return mPhotoUrls;
    }

    public void setPhotoUrls(String[] photoUrls) {
        // notifyDataSetChanged removes and recreates existing pages, because getItemPosition
        // returns POSITION_NONE.
        mPhotoUrls = photoUrls;
        notifyDataSetChanged();
    }
}

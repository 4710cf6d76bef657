/*
 * A frame that holds a ViewPager of photos and, centred on top of it, an add-photo button. init
 * builds both and must run before the other methods, which use the pager, adapter and button it
 * creates. The editor is the host activity, kept only when editing is requested and the activity
 * implements the interface. It receives the long-press menu choices and the add-photo tap.
 * updateVisibilityOfPhotoPagerAndAddRecipePhotoButton decides whether the pager, the button or
 * neither shows.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import com.cyrazo.android.R;

/**
 * The photos of a recipe, one page each (PhotoViewPagerAdapter). On an edit screen (editable, the
 * activity implementing EditableCoziPhotoViewPager) a long press on a photo offers to make it the
 * primary photo or to delete it, and with no photos an add-photo button stands in for the pager.
 * The current page is kept across a restart under SAVED_STATE_KEY__PHOTO_CURRENT_POSITION.
 */
public class CoziPhotoViewPager extends FrameLayout {

    /** What an edit screen does with the pager's photos. */
    public interface EditableCoziPhotoViewPager {
        void removePhoto(int position);

        void addNewPhoto();

        void setPrimaryPhoto(int position);
    }

    private static final String SAVED_STATE_KEY__PHOTO_CURRENT_POSITION = "SAVED_STATE_KEY__PHOTO_CURRENT_POSITION";

    private ViewPager mViewPager;
    private Button mAddPhotoButton;
    private PhotoViewPagerAdapter mAdapter;
    private EditableCoziPhotoViewPager mEditor;
    private boolean mShowAddPhotoButton;

    public CoziPhotoViewPager(Context context) {
        super(context);
    }

    public CoziPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param photoUrls the photos' view URLs, null for none
     * @param swipeable whether the user pages through the photos by swiping
     * @param showAddPhotoButton whether an empty pager shows the add-photo button (edit screens)
     * @param fullPageAndAllowZoom whether each page fills the pager and zooms
     * @param editable whether a long press offers primary/delete to the activity
     */
    public void init(Activity activity, String[] photoUrls, boolean swipeable, boolean showAddPhotoButton,
                     boolean fullPageAndAllowZoom, boolean editable) {
        // Clears the views of any earlier init, so calling init again replaces the pager instead
        // of stacking a second one.
        removeAllViews();
        mEditor = editable && activity instanceof EditableCoziPhotoViewPager ? (EditableCoziPhotoViewPager) activity : null;
        // The add-photo button is offered only when there is an editor to receive the tap.
        mShowAddPhotoButton = showAddPhotoButton && mEditor != null;
        mAdapter = new PhotoViewPagerAdapter(photoUrls, fullPageAndAllowZoom);
        mViewPager = new ViewPager(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(android.view.MotionEvent event) {
                // When the pager is not swipeable it never intercepts, so drags reach the page
                // itself, such as a zoomable photo.
                return swipeable && super.onInterceptTouchEvent(event);
            }
        };
        // A view needs an id for the framework to save and restore its state, and this pager is
        // created in code without one.
        mViewPager.setId(View.generateViewId());
        mViewPager.setAdapter(mAdapter);
        if (mEditor != null) {
            mViewPager.setOnLongClickListener(view -> {
                // The position is taken at the long press, so the menu acts on the photo shown at
                // that moment.
                showEditMenu(view, mViewPager.getCurrentItem());
                return true;
            });
        }
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAddPhotoButton = new Button(getContext());
        mAddPhotoButton.setText(R.string.menu_camera_photo);
        mAddPhotoButton.setOnClickListener(view -> mEditor.addNewPhoto());
        // The button is added after the pager, so it draws on top of it, centred in the frame.
        addView(mAddPhotoButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void showEditMenu(View anchor, int position) {
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.getMenu().add(0, 1, 0, R.string.label_make_primary_photo);
        menu.getMenu().add(0, 2, 1, R.string.button_delete);
        menu.setOnMenuItemClickListener(item -> {
            // Item 1 is make-primary; any other item, i.e. item 2, deletes.
            if (item.getItemId() == 1) {
                mEditor.setPrimaryPhoto(position);
            } else {
                mEditor.removePhoto(position);
            }
            return true;
        });
        menu.show();
    }

    /** In landscape the pager takes half the width, leaving room beside it for the text. */
    public void rebalanceLandscapeTabletPhotoPagerViews() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // For example, a 2000-pixel-wide display in landscape gives a centred 1000-pixel pager; in
        // portrait the pager fills the width again.
        int width = landscape ? getResources().getDisplayMetrics().widthPixels / 2 : LayoutParams.MATCH_PARENT;
        mViewPager.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
    }

    /** The pager shows when there are photos; otherwise the add-photo button, where one is offered. */
    public void updateVisibilityOfPhotoPagerAndAddRecipePhotoButton(boolean hasPhotos) {
        mViewPager.setVisibility(hasPhotos ? VISIBLE : GONE);
        mAddPhotoButton.setVisibility(!hasPhotos && mShowAddPhotoButton ? VISIBLE : GONE);
        // With no photos and no button the whole frame is GONE, so it takes no space.
        setVisibility(hasPhotos || mShowAddPhotoButton ? VISIBLE : GONE);
    }

    /** Shows the photo at position; a position past the end shows the last photo. */
    public void changePhotoViewerToPosition(int position) {
        int count = mAdapter.getCount();
        if (count > 0) {
            // The position is clamped to the valid range: with 3 photos, position 7 shows index 2
            // and -1 shows index 0. false makes the pager jump without the page animation.
            mViewPager.setCurrentItem(Math.max(0, Math.min(position, count - 1)), false);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Skipped before init, when there is no pager yet.
        if (mViewPager != null) {
            outState.putInt(SAVED_STATE_KEY__PHOTO_CURRENT_POSITION, mViewPager.getCurrentItem());
        }
    }
}

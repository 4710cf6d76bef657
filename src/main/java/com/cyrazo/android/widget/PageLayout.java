/*
 * Page frame that inflates a shared page layout into itself, which an activity then fills through
 * setContentView and setToolbarView. At construction it reads its attributes, decides between
 * large and small screens from a string resource, and records the display metrics once. Ad
 * visibility is kept in mAdsEnabled, which showAdvertising sets and which updateToolbar and
 * animateHideAds read to decide what to change. onLayout watches the soft keyboard and reports
 * each change to the hosting activity.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.ViewUtils;
import com.cyrazo.data.util.LogUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class PageLayout extends FrameLayout {
    private static final String LOG_TAG = "PageLayout";

    private final ViewGroup mLeftPane;
    private final ViewGroup mContentView;
    private final CoziBaseActivity mContext;
    private final LayoutInflater mInflater;
    private final boolean mSimpleCenteredTitle;
    private final boolean mIsLargeScreen;
    private final float mScreenDensity;
    private final float mScreenWidth;
    private final float mScreenHeight;
    private ViewGroup mToolbarWrap;
    private boolean mKeyboardIsUp = false;
    private View mToolbarView = null;
    private int mContentPadding = 0;
    private boolean mHasLeftPane = false;
    private final boolean mPreventFocusLeftPane;
    private boolean mAdsEnabled = false;
    private boolean mCanRotateOnSmallScreen = false;

    public PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast throws if the inflating context is not that activity type, so this view can
        // only be used inside such activities.
        mContext = (CoziBaseActivity) context;
        mInflater = mContext.getLayoutInflater();

        // Attributes are read by index, and the array must stay open until the recycle call at the
        // end of the constructor.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageLayout, 0, 0);
        mSimpleCenteredTitle = a.getBoolean(6, false);
        mContentPadding = a.getInt(1, 0);
        mPreventFocusLeftPane = a.getBoolean(5, false);
        mCanRotateOnSmallScreen = a.getBoolean(0, false);

        // Attaching to this frame puts the page layout's children directly inside it, so every
        // findViewById below depends on this inflation happening first.
        mInflater.inflate(R.layout.page_layout, this, true);

        mLeftPane = findViewById(R.id.left_pane_scroll);
        if (mLeftPane != null && mLeftPane instanceof CoziScrollView) {
            ((CoziScrollView) mLeftPane).setPreventFocus(mPreventFocusLeftPane);
        }

        // Any value other than exactly "true", including a different letter case, counts as a
        // small screen.
        boolean large = "true".equals(mContext.getString(R.string.is_tablet));
        mIsLargeScreen = large;
        if (!large && !mCanRotateOnSmallScreen) {
            ViewUtils.lockScreenRotationInPortrait(mContext);
        }

        // Captured once, so isLandscape and getScreenHeight report the size at construction, not
        // the size after a later rotation.
        DisplayMetrics outMetrics = mContext.getResources().getDisplayMetrics();
        mScreenDensity = outMetrics.density;
        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;

        if (large) {
            setupLargeScreenElements();
        }

        mContentView = findViewById(R.id.content_frame);

        // Runs after inflation so the offline header and floating buttons it recolors already
        // exist.
        setupCobrand();

        a.recycle();
    }

    /**
     * Each optional view is skipped when the layout lacks it, and the method is public so colors
     * can be applied again after the configuration changes.
     */
    public void setupCobrand() {
        ClientConfigurationProvider config = ClientConfigurationProvider.getInstance(getContext());
        setBackgroundColor(mContext.getActivityBackgroundColor(config));

        View offlineView = findViewById(R.id.offline_header);
        if (offlineView != null) {
            offlineView.setBackgroundColor(mContext.getActivityBackgroundColor(config));
        }

        FloatingActionButton fabEventButton = findViewById(R.id.fab_event_button);
        if (fabEventButton != null) {
            fabEventButton.setBackgroundTintList(ColorStateList.valueOf(config.getTitleBarColor()));
        }

        FloatingActionButton fabSmartAddButton = findViewById(R.id.fab_smart_add_button);
        if (fabSmartAddButton != null) {
            config.applyHighContrastColor(fabSmartAddButton);
        }
    }

    public boolean isLargeScreenDevice() {
        return mIsLargeScreen;
    }

    public boolean isLandscape() {
        // A square screen gives false and counts as portrait.
        return mScreenWidth > mScreenHeight;
    }

    public boolean hasLeftPane() {
        return mHasLeftPane;
    }

    private void setupLargeScreenElements() {
        mHasLeftPane = false;
    }

    public void setContentView(int id) {
        if (mContentPadding > 0) {
            // The attribute is in dp: 8 at density 1.5 gives 12 px, and 5 at 1.5 truncates to 7.
            // Despite the name, it pads only the left and right edges.
            int topBottom = (int) (mContentPadding * this.mScreenDensity);
            mContentView.setPadding(topBottom, 0, topBottom, 0);
        }
        mInflater.inflate(id, mContentView, true);

        // Ads are shown right after the content is inflated, so the ad views already sit next to
        // that content.
        if (mContext.getAdsEnabled()) {
            showAdvertising(true);
        }
    }

    public ViewGroup getContentView() {
        return mContentView;
    }

    public float getContentViewWidthInDp() {
        // Before the first layout pass the width is 0, so this returns 0.
        return mContentView.getWidth() / mScreenDensity;
    }

    public void showAdvertising(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        // The flag is recorded even when no ad container is found, and it still gates
        // updateToolbar and animateHideAds.
        mAdsEnabled = show;
        int id = R.id.ad_container;
        int x = R.id.ad_x;
        // Medium-rectangle mode swaps the whole pair of container and close control.
        if (mContext.useMediumRect()) {
            id = R.id.medium_rectangle;
            x = R.id.medium_rectangle_x;
        }
        View adContainer = findViewById(id);
        if (adContainer != null) {
            adContainer.setVisibility(visibility);
            View adX = findViewById(x);
            if (adX != null) {
                adX.setVisibility(visibility);
            }

            // The add button is only ever hidden here, never shown.
            if (!mAdsEnabled) {
                View addToCoziButton = findViewById(R.id.add_to_cozi);
                if (addToCoziButton != null) {
                    addToCoziButton.setVisibility(visibility);
                }
            }

        }

        // The sponsorship bar is only hidden, never shown, from here.
        if (!mAdsEnabled) {
            View sponsorshipAdBar = findViewById(R.id.sponsorship_bar_container);
            if (sponsorshipAdBar != null) {
                sponsorshipAdBar.setVisibility(visibility);
            }
        }
    }

    public void setToolbarView(int id) {
        // The wrapper is looked up once and cached; when the layout lacks it, nothing is inflated.
        if (mToolbarWrap == null) {
            mToolbarWrap = findViewById(R.id.toolbar);
        }

        if (mToolbarWrap != null) {
            // With attachToRoot true, inflate returns the wrapper rather than the new child, so
            // mToolbarView and setToolbarVisibility act on the whole wrapper.
            mToolbarView = mInflater.inflate(id, mToolbarWrap, true);
            setToolbarVisibility(true);
        }
    }

    public void setToolbarVisibility(boolean visible) {
        if (mToolbarView != null) {
            // INVISIBLE counts as not visible: passing true makes it VISIBLE, but passing false
            // leaves an INVISIBLE view as it is.
            if ((mToolbarView.getVisibility() == View.VISIBLE) != visible) {
                mToolbarView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public ViewGroup getToolbarWrapper() {
        return mToolbarWrap;
    }

    public void setReloading(boolean reloading) {
        View titleProgress = findViewById(R.id.title_bar_progress);
        // A layout without the progress view only logs a warning.
        if (titleProgress == null) {
            LogUtils.w(mContext, LOG_TAG, "WARNING: Your layout should probably have a title_bar_progress area.");
        } else {
            if (reloading) {
                titleProgress.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the progress view's space, so the title bar does not shift when
                // loading ends.
                titleProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setInAreaNotification(boolean show, int textResId, OnClickListener listener) {
        if (show) {
            TextView offlineHeader = findViewById(R.id.offline_header);
            offlineHeader.setVisibility(View.VISIBLE);
            // A zero resource id keeps whatever text the header already shows.
            if (textResId != 0) {
                offlineHeader.setText(textResId);
            }
            offlineHeader.setOnClickListener(listener);
        } else {
            View offlineHeader = findViewById(R.id.offline_header);
            offlineHeader.setVisibility(View.GONE);
        }
    }

    public void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    // Tells the activity when the soft keyboard appears or disappears.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        boolean keyboardIsUp = ActivityUtils.isSoftkeyboardShowing(mContext, this);
        // Only a layout pass with changed bounds and a different keyboard state counts, so
        // repeated passes report each change once.
        if (changed && keyboardIsUp != mKeyboardIsUp) {
            mKeyboardIsUp = keyboardIsUp;

            // Posting delays the activity callback until after the current layout pass, and run
            // reads the field at that later time.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    mContext.keyboardStateChanged(mKeyboardIsUp);
                }
            });
        }
    }

    public void updateToolbar(boolean hasData) {
        int visibility;
        // Medium-rectangle mode always hides the ad toolbar; otherwise it shows only when there is
        // no data, e.g. hasData false gives VISIBLE.
        if (mContext.useMediumRect()) {
            visibility = View.GONE;
        } else {
            visibility = (hasData) ? View.GONE : View.VISIBLE;
        }
        View adToolbar = findViewById(R.id.ad_toolbar);
        if (adToolbar != null) {
            adToolbar.setVisibility(visibility);
        }

        // The close control and add button follow the toolbar only while ads are enabled.
        if (mAdsEnabled) {

            View adX = findViewById(R.id.ad_x);
            if (adX != null) {
                adX.setVisibility(visibility);
            }


            View addToCoziButton = findViewById(R.id.add_to_cozi);
            if (addToCoziButton != null) {
                addToCoziButton.setVisibility(visibility);
            }

            // The banner itself is toggled only on a large screen without a left pane and outside
            // medium-rectangle mode.
            if (mIsLargeScreen && !mHasLeftPane && !mContext.useMediumRect()) {
                View adbanner = findViewById(R.id.ad_container);
                if (adbanner != null) {
                    adbanner.setVisibility(visibility);
                }
            }
        }

    }

    public void animateHideAds(final Runnable onComplete) {

        // nothing to hide when ads are off
        if (!mAdsEnabled) {
            // Returning early here, or at the missing-banner check below, never runs onComplete.
            return;
        }

        // The close control is hidden at once in both ad modes; only the banner is animated, and
        // only outside medium-rectangle mode.
        View ad_x = findViewById(R.id.ad_x);
        if (ad_x != null) {
            ad_x.setVisibility(View.GONE);
        }
        if (!mContext.useMediumRect()) {
            final View addToCoziButton = findViewById(R.id.add_to_cozi);
            final View adContent = findViewById(R.id.ad_container);
            if (adContent == null || adContent.getVisibility() == View.GONE) {
                return;
            }

            // The height from the last measure pass is the starting height of the shrink.
            final int initialHeight = adContent.getMeasuredHeight();

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // At the final frame the banner is removed and onComplete is posted to the
                    // main thread; earlier frames shrink it linearly, e.g. 100 px at time 0.25
                    // becomes 75 px.
                    if (interpolatedTime == 1) {
                        adContent.setVisibility(View.GONE);
                        if (addToCoziButton != null) {
                            addToCoziButton.setVisibility(View.GONE);
                        }
                        new Handler(mContext.getMainLooper()).post(onComplete);

                    } else {
                        ViewGroup.LayoutParams lp = adContent.getLayoutParams();
                        lp.height = initialHeight - (int) (initialHeight * interpolatedTime);
                        adContent.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    // Reporting a bounds change tells the framework that the animation changes
                    // layout rather than only drawing.
                    return true;
                }
            };

            // 50 ms makes the collapse nearly immediate.
            a.setDuration(50);
            adContent.startAnimation(a);
        }

    }

    public float getScreenHeight() {
        return mScreenHeight;
    }

    public int getAdIdDFP() {
        // Returns a resource id, not a view, so callers must look the view up themselves.
        return R.id.ad_banner_dfp;
    }

}

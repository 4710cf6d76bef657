/*
 * Frame layout that inflates a page skeleton with a content frame, a left pane (filled only on
 * landscape tablets), a toolbar, ad areas and an offline banner. The constructor reads attributes,
 * screen metrics and the tablet flag, and applies cobrand colors. setContentView inflates into the
 * content frame and calls showAdvertising(true) when the hosting activity has ads enabled.
 * showAdvertising records mAdsEnabled, which updateToolbar then consults. onLayout reports
 * soft-keyboard changes back to the activity.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.ViewUtils;

public class PageLayout extends FrameLayout {
	private final static String LOG_TAG = "PageLayout";
	private CoziBaseActivity mContext;
	private boolean mKeyboardIsUp = false;
    private View mToolbarView = null;       
	private int mContentPadding = 0;
	private boolean mHasLeftPane = false;
	private boolean mIsLargeScreen;
	private final float mScreenDensity;
	private final float mScreenWidth;
	private final float mScreenHeight;
	
	// Computed
	private ViewGroup mContentView;
	private ViewGroup mLeftPane;
	private ViewGroup mToolbarWrap;
	private LayoutInflater mInflater;
	
	// Layout data	
	private boolean mSimpleCenteredTitle;
	private boolean mPreventFocusLeftPane;
	private boolean mAdsEnabled = false;

	public PageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be the base activity class; any other context throws
		// ClassCastException.
		mContext = (CoziBaseActivity) context;
		mInflater = mContext.getLayoutInflater();

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PageLayout, 0, 0);

		mSimpleCenteredTitle = a.getBoolean(
				2, false);

		// Padding in dp; setContentView converts it to pixels.
		mContentPadding = a.getInt(6, 0);

		mPreventFocusLeftPane = a.getBoolean(
				7, false);

				
		// Inflation must come before every findViewById in the constructor.
		mInflater.inflate(R.layout.page_layout, this, true);
		
		mLeftPane = (ViewGroup) findViewById(R.id.left_pane_scroll);
		if ((mLeftPane != null) && (mLeftPane instanceof CoziScrollView)) {
			// Make sure that the view does not get focus when new fragment is shown. 
			// This prevents the text area's soft keyboard from showing up when device rotates 
			// based on what text area last had focus. 

			((CoziScrollView)mLeftPane).setPreventFocus(mPreventFocusLeftPane);
		}
		
		// Tablet status comes from a string resource equal to "true"; other devices are locked to
		// portrait.
		mIsLargeScreen = "true".equals(mContext.getString(R.string.is_tablet));
		if(!mIsLargeScreen){
			ViewUtils.lockScreenRotationInPortrait(mContext);
		}

		// Screen size is captured once here, so isLandscape reflects the orientation at
		// construction.
		DisplayMetrics screenInfo = mContext.getResources().getDisplayMetrics();
		mScreenDensity = screenInfo.density;
		mScreenWidth = screenInfo.widthPixels;
		mScreenHeight = screenInfo.heightPixels;
		
		// Runs after the metrics are read, because it calls isLandscape.
		if(mIsLargeScreen){
			setupLargeScreenElements();
		}		
	
		mContentView = (ViewGroup) findViewById(R.id.content_frame);

		// Make sure this gets called before showAdvertising
		setupCobrand(false);
		
		a.recycle();
	}
	
	public void setupCobrand(boolean launched) {
		ClientConfigurationProvider clientConfig = 
				ClientConfigurationProvider.getInstance(getContext());
		
		setBackgroundColor(mContext.getActivityBackgroundColor(clientConfig));

		View offlineHeader = findViewById(R.id.offline_header);
		if(offlineHeader != null) {
			offlineHeader.setBackgroundColor(mContext.getActivityBackgroundColor(
					clientConfig));
		}
	}
	
	public boolean isLargeScreenDevice(){
		return mIsLargeScreen;
	}
	
	public boolean isLandscape() {
		// For example, 1280x800 pixels returns true.
		return mScreenWidth > mScreenHeight;
	}
	
	public boolean hasLeftPane(){
		return mHasLeftPane;
	}
	
    public int getAdIdDFP() {
		int adId = R.id.ad_banner_dfp;

		return adId;
    }


	private void setupLargeScreenElements() {
		// Left pane
		mHasLeftPane = isLandscape() && !mSimpleCenteredTitle;
		if(mHasLeftPane){
			mInflater.inflate(R.layout.left_pane, mLeftPane, true);
			
			// When simple centered, hide the left pane
			if(mSimpleCenteredTitle){
				View leftPane = findViewById(R.id.left_pane_scroll);
				if(leftPane != null){
					leftPane.setVisibility(View.GONE);
				}
			}
		}	
	}
		
	public void setContentView(int id) {
		if(mContentPadding > 0) {
			// For example, 16 at density 2 gives 32 pixels on the left and right.
			int padding = (int) (mContentPadding * mScreenDensity);
			mContentView.setPadding(padding, 0, padding, 0);
		}
		
		mInflater.inflate(id, mContentView, true);
		
		if(mContext.getAdsEnabled()){
			showAdvertising(true);
		}
	}

	public ViewGroup getContentView(){
		return mContentView;
	}

	public float getContentViewWidthInDp(){
		// Pixel width divided by density; this is 0 before the first layout.
		return mContentView.getWidth() / mScreenDensity;
	}	
	
    public void showAdvertising(boolean isShowAds) {
        int visibility = isShowAds ? View.VISIBLE : View.GONE;
        mAdsEnabled = isShowAds;

        // Medium rectangle ads use their own container and remove-ads button
        int adContainerId = R.id.ad_container;
        int adXId = R.id.ad_x;
        // Medium rectangle ads use their own container and remove-ads button ids.
        if(mContext.useMediumRect()){
            adContainerId = R.id.medium_rectangle;
            adXId = R.id.medium_rectangle_x;
        }

        View adContainer = findViewById(adContainerId);
        if (adContainer != null) {
            adContainer.setVisibility(visibility);
                
            View adX = findViewById(adXId);
            if (adX != null) {
                // A missing household counts as not upsell.
                boolean isUpsell = false;
                HouseholdProvider householdProvider = HouseholdProvider.getInstance(getContext());
                Household household = householdProvider.getHousehold();
                if (household != null) {
                    isUpsell = household.isUpsell();
                }
                // The remove-ads button is only shown for upsell households,
                // but it is always hidden together with the ads.
                if (isUpsell || !isShowAds) {
                    adX.setVisibility(visibility);
                }
            }
            
            // That view is only ever hidden here, never shown.
            if(!mAdsEnabled){
                View addToCozi = findViewById(R.id.add_to_cozi);
                if (addToCozi != null) {
                    addToCozi.setVisibility(visibility);
                }
            }                
        }

        // The sponsorship bar is likewise only hidden when ads are turned off.
        if(!mAdsEnabled) {
            View sponsorshipBar = findViewById(R.id.sponsorship_bar_container);
            if(sponsorshipBar != null){
                sponsorshipBar.setVisibility(visibility);
            }
        }
    }
	
	public void setToolbarView(int layoutId) {
		if(mToolbarWrap == null) {
			mToolbarWrap = (ViewGroup)findViewById(R.id.toolbar);
		}

		if(mToolbarWrap != null) {
	        // Inflating with a root attaches the layout and returns the root, so mToolbarView is
	        // the toolbar wrapper itself.
	        mToolbarView = mInflater.inflate(layoutId, mToolbarWrap, true);
	        setToolbarVisibility(true);
		}
	}

	public void setToolbarVisibility(boolean visible) {
		if(mToolbarView != null) {
			boolean currentVisibility = false;
			if(mToolbarView.getVisibility() == View.VISIBLE) {
				currentVisibility = true;
			}
			
			// Visibility is only written when it differs from the current state.
			if(currentVisibility != visible) {
				mToolbarView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	public ViewGroup getToolbarWrapper() {
		return mToolbarWrap;
	}
	
	
	public void setSubtitleVisibility(boolean visible) {
	}

    public void setReloading(boolean loading) {
        View pb = findViewById(R.id.title_bar_progress);
        if(pb != null) {
            // INVISIBLE keeps the progress view's space in the layout.
            int visibility = View.INVISIBLE;
            if (loading) {
                visibility = View.VISIBLE;
            }        
            pb.setVisibility(visibility);
            return;
        }
        
        LogUtils.w(mContext, LOG_TAG, "WARNING: Your layout should probably have a title_bar_progress area.");
    }

    public void setInAreaNotification(boolean show, int id, OnClickListener clickListener) {
    	if (show) {
    		// offline_header is used as a TextView; an id of 0 keeps its existing text.
    		View v = findViewById(R.id.offline_header);
    		TextView offline = (TextView) v;
    		v.setVisibility(View.VISIBLE);
    		
    		if(id != 0) {
    			offline.setText(id);
    		}

    		offline.setOnClickListener(clickListener);
    	} else {
    		View v = findViewById(R.id.offline_header);
    		v.setVisibility(View.GONE);
    	}
    }

	public void startActivity(Intent intent) {
		mContext.startActivity(intent);
	}

	/**
     * Below is for handling soft keyboard showing \ hiding events
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The keyboard state is checked on every layout but only acted on when the bounds changed.
        boolean keyboardIsUp = ActivityUtils.isSoftkeyboardShowing(mContext, this);
        if (changed) {
            if (keyboardIsUp != mKeyboardIsUp) {
                mKeyboardIsUp = keyboardIsUp;

                Handler h = new Handler(); //Need to do this so that this callback will be action AFTER onLayout.
                // Posting defers the activity callback until this layout pass ends; it reads
                // mKeyboardIsUp when it runs.
                h.post(new Runnable(){
                    public void run() {
                        mContext.keyboardStateChanged(mKeyboardIsUp);
                    }
                });
            }
        }
    }

	public void updateToolbar(boolean isFullScreen) {
	    boolean hideAdvertising = isFullScreen;

		int adVisibility = hideAdvertising ? View.GONE : View.VISIBLE;

		// With medium rectangle ads the ad toolbar stays hidden.
		if(mContext.useMediumRect()){
			adVisibility = View.GONE;
		}
		
		View adBar = findViewById(R.id.ad_toolbar);
		if (adBar != null) {
			adBar.setVisibility(adVisibility);
		}

		// Only applies after ads were enabled through showAdvertising(true).
		if(mAdsEnabled){
			View removeAds = findViewById(R.id.ad_x);
			if (removeAds != null) {
				removeAds.setVisibility(adVisibility);
			}

			// Only hide the ad container for large screen without left pane.
            if(mIsLargeScreen && !mHasLeftPane && !mContext.useMediumRect()){
            	View adContainer = findViewById(R.id.ad_container);
            	if (adContainer != null) {
            		adContainer.setVisibility(adVisibility);
            	}
            }
        
            // Pauses the activity's ad thread in full screen and resumes it otherwise.
            mContext.setAdvertisingThreadPaused(hideAdvertising);
		}
	}

	public float getScreenHeight() {
	    // Pixel height recorded at construction.
	    return mScreenHeight;
	}
}

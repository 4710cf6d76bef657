package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

/**
 * Full screen overlay for an ad view.
 *
 * The ad view is shown in its own activity, with an optional close area,
 * until it is closed and the main application shows its own UI again.
 */
public class Interstitial {
	
	/**
	 * The close area is a 50 dip square in the top right corner.
	 */
	private static final int CLOSE_ICON_SIZE_DIPS = 50;

	private WeakReference<InterstitialActivity> activity = new WeakReference<InterstitialActivity>(null);
	
	protected WeakReference<Delegate> delegate = new WeakReference<Delegate>(null);
	protected Delegate benignDelegate = new Delegate() {
		public void close() { doClose(); }
		public void onVisibilityChange(boolean visible) {}
	};

	public Activity getActivity() { return activity.get(); };
	protected RelativeLayout view;
	protected RelativeLayout.LayoutParams layout;
	protected View subView;
	/**
	 * The strong reference keeps the shown object reachable until doClose clears it, since other
	 * holders may keep only weak references.
	 */
	protected Object strongReference;
	private ImageView closeButton;
	protected boolean usesCloseArea = true;
	protected boolean usesCloseIcon = true;
	protected boolean isFullScreen = true;
	
	protected Delegate getDelegate() {
		Delegate d = delegate.get();
		return (d == null) ? benignDelegate : d;
	}
	
	protected void setCloseImage() {
		Activity activity = getActivity();
		if (activity != null) {
			if (usesCloseIcon) {
				// The close icon is looked up by name at runtime, so the app must ship a drawable
				// named aim_close.
				int resId = view.getResources().getIdentifier("aim_close", "drawable", activity.getPackageName());
				closeButton.setImageResource(resId);
			} else {
				closeButton.setImageDrawable(null);
			}			
		}
	}
	
	protected void setUsesCloseIcon(boolean usesCloseIcon) {
		this.usesCloseIcon = usesCloseIcon;
		setCloseImage();
	}

	public interface Delegate {
		void close();
		void onVisibilityChange(boolean visible);
	}

	/**
	 * Show this interstitial using a parent context and an {@link Delegate}.
	 * <p>A strong reference is held on the given object until the interstitial
	 * is closed.
	 * @param subView the view to show
	 * @param parentContext context of the parent activity
	 * @param delegate to manage interstitial events
	 * @param strongReference object kept alive while the interstitial is shown
	 */
	public void show(View subView, Context parentContext, Delegate delegate, Object strongReference) {
		// A second show() while the overlay activity is still alive is ignored.
		if (getActivity() == null) {
			this.subView = subView;
			this.delegate = new WeakReference<Delegate>(delegate);
			this.strongReference = strongReference;
			LaggingActivity.start(parentContext, InterstitialActivity.class, this);
		}
	}

	protected View onOpen(InterstitialActivity activity) {
		this.activity = new WeakReference<InterstitialActivity>(activity);
		this.view = new RelativeLayout(activity);
		RelativeLayout.LayoutParams l = layout;
		// Without preset layout params the overlay fills the parent. With them, the content is
		// centered instead.
		if (l == null) {
			l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		} else {
			l.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		view.setLayoutParams(l);
		view.addView(subView);
		if (usesCloseArea) {
			closeButton = new ImageView(activity);
			closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
			int closeButtonSize = DisplayHelper.dipsToPixels(activity, CLOSE_ICON_SIZE_DIPS);
			RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
			closeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeButton.setLayoutParams(closeLayout);
			setCloseImage();
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					close();
				}
			});
			view.addView(closeButton);
		}
		return view;
	}
	
	protected void close() {
		getDelegate().close();
	}
	
	/**
	 * The sub view is detached so it can be added to a later overlay, since a view can have only
	 * one parent.
	 */
	protected void onDestroy() {
		if (subView.getParent() != null) {
			view.removeView(subView);
		};
		activity.clear();
		view = null;
		closeButton = null;
	}

	public void doClose() {
		Activity activity = getActivity();
		if (activity != null) {
			// The view is hidden and detached before the activity finishes. Nothing happens if the
			// activity is already gone.
			view.setVisibility(View.INVISIBLE);
			view.removeView(subView);
			activity.finish();
			strongReference = null;
		}
	}

	protected void onVisibilityChange(boolean visible) {
		getDelegate().onVisibilityChange(visible);
	}
}

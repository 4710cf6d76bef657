/*
 * Builds a popup menu tied to an anchor view. The constructor records the anchor's rectangle in
 * window coordinates once, inflates the quickaction layout and finds the two arrows and the item
 * track. The add methods inflate quickaction_item rows into the track in call order. show()
 * displays the popup, then measures it, and showArrow decides whether it sits above or below the
 * anchor, picking the arrow and animation and returning the y position. Add rows before show(),
 * since the height is measured there. The back key and delayedDismiss both end in dismiss().
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.util.LogUtils;

/**
 * QuickActionWindow creates an popup window view with arrows on the edge to connect to
 * a "main anchor" view.
 */
public class QuickActionWindow extends AndroidPopupWindow implements KeyEvent.Callback {

	private static final String LOG_TAG = "QuickActionWindow";
	/**
	 * Delay in milliseconds used by the no-argument delayedDismiss().
	 */
	private static final int DEFAULT_DELAYED_DISMISS_TIME = 500;

	private final View mPView;
	private final WindowManager mWindowManager;

	/**
	 * Set by the private setContentView. The constructor's view lookups and the track animation
	 * use it.
	 */
	View contentView;
	private final LayoutInflater mInflater;
	private final ImageView mArrowUp;
	private final ImageView mArrowDown;
	private final Animation mTrackAnim;
	private final ViewGroup mTrack;
	private final int mScreenWidth;
	private final int mShadowHoriz;
	private final Context mContext;

	/**
	 * Anchor bounds captured once at construction, so moving the anchor later does not move the
	 * popup.
	 */
	private final Rect mAnchor;
	/**
	 * Read from the client configuration. When true it swaps in gray arrows and box and black item
	 * icons.
	 */
	private boolean mUseGrayIcons = false;
	/**
	 * context must be an Activity because of the cast below. wrapWidth picks the WRAP_CONTENT or
	 * FILL_PARENT window width mode.
	 */
	public QuickActionWindow(final Context context, final View menuAnchor, boolean wrapWidth) {
		super(context, false);
		
		ClientConfigurationProvider configurationProvider = ClientConfigurationProvider.getInstance(context);
		mUseGrayIcons = configurationProvider.useGrayAccentColor();	
		
		mPView = menuAnchor;
		int[] location = new int[2];
		mPView.getLocationInWindow(location);
		// Example: an anchor at (40, 300) sized 100x48 gives Rect(40, 300, 140, 348).
		mAnchor = new Rect(location[0], location[1], location[0] + mPView.getWidth(), location[1] + mPView.getHeight());
		mContext = context;
		mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// mInflater has to be set before setContentView, because that private method inflates with
		// it.
		mInflater = ((Activity) context).getLayoutInflater();
		setContentView(R.layout.quickaction);
		mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();

		if (wrapWidth) {
			setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			setWindowLayoutMode(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}

		// This is to adjust for the shadow on 9 patch
		mShadowHoriz = context.getResources().getDimensionPixelSize(R.dimen.quickaction_shadow_horiz);
		setWidth(mScreenWidth);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// A fully transparent color, so only the layout's own box and arrow drawables are visible.
		setBackgroundDrawable(new ColorDrawable(0));
		// These lookups rely on contentView having been inflated at the setContentView call above.
		mArrowUp = contentView.findViewById(R.id.arrow_up);
		mArrowDown = contentView.findViewById(R.id.arrow_down);
		mTrack = contentView.findViewById(R.id.quickaction);
		if (mUseGrayIcons) {
			mArrowUp.setImageResource(R.drawable.qa_arrow_up_gray);
			mArrowDown.setImageResource(R.drawable.qa_arrow_down_gray);
			mTrack.setBackgroundResource(R.drawable.qa_box_gray);
		}
		setFocusable(true); 
		setTouchable(true);
		setOutsideTouchable(true);
		mTrackAnim = AnimationUtils.loadAnimation(context, R.anim.quickaction);
		// Curve f(t) = 1.2 - (1.55t - 1.1)^2. At t=0 it is -0.01, it peaks at 1.2 near t=0.71, and
		// it ends at about 0.9975, so the track overshoots and settles back.
		mTrackAnim.setInterpolator(new Interpolator() {
			public float getInterpolation(float t) {
				final float inner = (t * 1.55f) - 1.1f;
				return 1.2f - inner * inner;
			}
		});
	}

	private void setContentView(int resId) {
		contentView = mInflater.inflate(resId, null);
		super.setContentView(contentView);
	}

	/**
	 * The row is inflated with mTrack as parent only for layout params (attachToRoot false), then
	 * added explicitly and left unchecked.
	 */
	public void addItem(Drawable icon, String title, View.OnClickListener listener) {
		QuickActionItem action = (QuickActionItem) mInflater.inflate(R.layout.quickaction_item, mTrack, false);
		action.setChecked(false);
		
		action.setImageDrawable(icon);
		action.setText(title);
		action.setOnClickListener(listener);
		mTrack.addView(action);
		
	}

	public void addItem(int resId, String title, View.OnClickListener listener) {
		final Drawable d = mContext.getResources().getDrawable(resId);
		addItem(d, title, listener);
	}

	public void addItem(Drawable icon, int titleId, View.OnClickListener listener) {
		final String title = mContext.getResources().getString(titleId);
		addItem(icon, title, listener);
	}

	/**
	 * getText().toString() drops any styling in the title resource.
	 */
	public void addItem(int resId, int titleId, View.OnClickListener listener) {
		final Drawable d = mContext.getResources().getDrawable(resId);
		final String title = mContext.getResources().getText(titleId).toString();
		addItem(d, title, listener);
	}

	/**
	 * Shared helper for text rows. It returns the attached row for the caller to fill in, and a
	 * null listener is allowed.
	 */
	private QuickAction add(View.OnClickListener listener) {
		QuickAction action = (QuickAction)mInflater.inflate(R.layout.quickaction_item, mTrack, false);
		action.setChecked(false);
		action.setOnClickListener(listener);
		mTrack.addView(action);
		return action;
	}

	public void addTextItem(int titleId, int textSize, View.OnClickListener listener) {
		String title = mContext.getResources().getString(titleId);
		addTextItem(title, textSize, listener);
	}

	public void addTextItem(String title, int textSize, View.OnClickListener listener) {
		QuickAction action = add(listener);
		action.setTextSize(textSize);
		action.setText(title);
	}

	/**
	 * The hyperlink is applied last, because setting the text afterwards would discard the link
	 * spans.
	 */
	public void addStyledTextItemWithHyperlink(Spanned title, boolean autolink, String regex, int textSize, View.OnClickListener listener) {
		QuickAction action = add(listener);
		action.setText(title);
		action.setTextSize(textSize);
		action.setHyperlink(autolink, regex);
	}

	/**
	 * Icon-only row, with its text hidden.
	 */
	public void addMicrophoneItem(View.OnClickListener listener) {
		Drawable icon = mContext.getResources().getDrawable(R.drawable.icon_microphone_mdpi);
		QuickActionItem action = (QuickActionItem)mInflater.inflate(R.layout.quickaction_item, mTrack, false);
		action.setChecked(false);
		action.setImageDrawable(icon);
		action.setOnClickListener(listener);
		action.setTextGone();
		mTrack.addView(action);
	}

	public void addMicrophoneItemWithText(int textSize, View.OnClickListener listener) {
		Drawable icon = mContext.getResources().getDrawable(R.drawable.icon_microphone_mdpi);
		icon.setBounds(0, 0, 20, 30);
		QuickAction action = add(listener);
		action.setTextWithIconToLeft(mContext.getResources().getString(R.string.button_speak), icon);
		action.setTextSize(textSize);
	}

	/**
	 * Not clickable or focusable, so the divider row cannot be selected or receive focus.
	 */
	public void addSeparatorItem() {
		QuickAction action = add(null);
		action.setOnClickListener(null);
		action.setSeparator();
		action.setClickable(false);
		action.setFocusable(false);
	}

	/**
	 * This and the next three helpers use black icons for the gray accent and white ones
	 * otherwise.
	 */
	public void addViewItem(View.OnClickListener listener) {
		addItem(mUseGrayIcons ? R.drawable.ic_view_black_24dp : R.drawable.ic_view_white_24dp, R.string.view, listener);
	}

	public void addEditItem(View.OnClickListener listener) {
		addItem(mUseGrayIcons ? R.drawable.ic_edit_black_24dp : R.drawable.ic_edit_white_24dp, R.string.button_edit, listener);
	}

	public void copyViewItem(View.OnClickListener listener) {
		addItem(mUseGrayIcons ? R.drawable.ic_content_copy_black_24dp : R.drawable.ic_content_copy_white_24dp, R.string.button_copy, listener);
	}

	public void addDeleteItem(View.OnClickListener listener) {
		addItem(mUseGrayIcons ? R.drawable.ic_delete_black_24dp : R.drawable.ic_delete_white_24dp, R.string.button_delete, listener);
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		LogUtils.d(mContext, LOG_TAG, "pressed");
		
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}

	/**
	 * Only a back key release is consumed, and it dismisses the popup. All other keys return
	 * false.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		else {
			return false;
		}
	}

	public void delayedDismiss() {
		delayedDismiss(DEFAULT_DELAYED_DISMISS_TIME);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one, normally the UI thread.
	 */
	public void delayedDismiss(final long delayMs) {
		final Runnable dismissTask = new Runnable() {
			public void run() {
				dismiss();
			}
		};
		new Handler().postDelayed(dismissTask, delayMs); 
	}

	// call this when the device back button is pressed
	private void onBackPressed() {
		dismiss();
	}

	/**
	 * The popup is first shown at (0, 0), because showArrow does nothing unless isShowing() is
	 * true. It is then moved to x = -mShadowHoriz, so the 9-patch shadow sits off the edge, and to
	 * the y returned by showArrow. MATCH_PARENT is -1, which update() takes as leaving width and
	 * height unchanged.
	 */
	public void show() {
		super.showAtLocation(mPView, 0, 0, 0);
		if (isShowing()) {
			getContentView().measure(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			update(-mShadowHoriz, showArrow(false/*animation*/,0,0), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * Returns 0 and changes nothing when the popup is not showing. Example with animation false:
	 * anchor top 600 and popup height 200 give 600 > 200, so the popup goes above with the down
	 * arrow at y=400. With top 150 it goes below at y=mAnchor.bottom. With animation true the
	 * offset equals mAnchor.top, so the test top > height + top never passes and the popup always
	 * goes below.
	 */
	public int showArrow(boolean animation, int contentViewXOffset, int contentViewYOffset) {
		int position = 0;
		int animStyle = 0;
		if (isShowing()) {
			getContentView().measure(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			final int popupHeight = getContentView().getMeasuredHeight();
			int anchorPositionOffset = 0;
			if (animation) {
				anchorPositionOffset = mAnchor.top;
			}
			if (mAnchor.top > (popupHeight + anchorPositionOffset)) {
				showArrow(R.id.arrow_down, animation, contentViewXOffset, contentViewYOffset);
				position = mAnchor.top - (popupHeight + anchorPositionOffset);
				animStyle = R.style.QuickActionAboveAnimation;
			} else {
				showArrow(R.id.arrow_up, animation, contentViewXOffset, contentViewYOffset);
				position = mAnchor.bottom;
				animStyle = R.style.QuickActionBelowAnimation;
			}
			setAnimationStyle(animStyle);
			contentView.startAnimation(mTrackAnim);
		}
		return position; 
	}

	/**
	 * INVISIBLE rather than GONE keeps the hidden arrow's space, so the box does not shift when
	 * the arrow changes.
	 */
	private void showArrow(int whichArrow, boolean animation, int contentViewXOffset, int contentViewYOffset) {
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

		showArrow.setVisibility(View.VISIBLE);
		hideArrow.setVisibility(View.INVISIBLE);
	}
}

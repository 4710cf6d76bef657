/*
 * Builds a popup list: the constructor finds R.id.popup_content_wrap in the inherited content
 * view, and every addItem and rule call appends to it in call order. Rows come from the layout in
 * mItemLayoutId, are cast to ListWindowItem and given an icon, label, typeface, listeners and an
 * optional right drawable. The resource-id overloads resolve strings and drawables through the
 * stored context and delegate to the six-argument addItem. Centered windows give the content view
 * full width and content height.
 */
package com.cyrazo.androidfree.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.util.ActivityUtils;

/*
 * Very similar to PopupWindow but instead of just a window shade it allows clients to add items 
 * Useful for popups that display small amounts of user interactive data
 *
 */

@SuppressLint("ViewConstructor")
public class ListWindow extends CoziPopupWindow {

	private ViewGroup mItemWrap;
	/**
	 * Layout used for rows made by addItem; its root must be a ListWindowItem or the cast in
	 * addItem fails, and a change only affects rows added afterwards.
	 */
	private int mItemLayoutId = R.layout.list_window_item;
	private Context mContext;

	public ListWindow(Activity context, View anchorView, boolean isCentered, boolean noShade, boolean bottomLayout) {
		super(context, anchorView, isCentered, noShade, bottomLayout);
		if (isCentered) {
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			mContentView.setLayoutParams(p);
		}
		mItemWrap = (ViewGroup) mContentView.findViewById(R.id.popup_content_wrap);
		mContext = context;
	}

	public void setItemLayoutId(int layoutId) {
		mItemLayoutId = layoutId;
	}

	public ViewGroup getListItemRoot() {
		return mItemWrap;
	}

	public void addItem(View view) {
		mItemWrap.addView(view);
	}

	public void addOrangeRule() {
		addRule(R.layout.horizontal_rule);
	}

	private void addRule(int resourceId) {
		// With attachToRoot true, inflate returns mItemWrap itself, so the lookup below searches
		// the whole container and the gray background is set on the container.
		View rule = mInflater.inflate(resourceId, mItemWrap, true);
		if (ClientConfigurationProvider.getInstance(mContext).useGrayAccentColor()) {
			rule.findViewById(R.id.horiz_rule).setBackgroundColor(mContext.getResources().
					getColor(R.color.grey_rule));
			rule.setBackgroundResource(R.drawable.drop_down_grey);
		}
	}

	public void addItem(Drawable icon, String text, View.OnClickListener listener, View.OnKeyListener keyListener, 
			Typeface tf, Drawable rightDrawable) {
		// Inflated without attaching so the container's layout params apply, then added explicitly
		// below; a null icon makes ListWindowItem hide its icon view.
		ListWindowItem view = (ListWindowItem) mInflater.inflate(mItemLayoutId, mItemWrap, false); 
		ActivityUtils.setBackgroundHighlight(ClientConfigurationProvider.getInstance(mContext), view);
		view.setImageDrawable(icon);
		view.setText(text);
		view.setTypeFace(tf);
		view.setOnClickListener(listener);
		// A null key listener or right drawable is skipped, leaving the row's layout defaults in
		// place.
		if (keyListener != null) view.setOnKeyListener(keyListener);
		if (rightDrawable != null) view.setRightDrawable(rightDrawable);
		mItemWrap.addView(view);
	}

	//the helper functions are tightly focused on particular use cases
	public void addItem(int stringId, View.OnClickListener listener) {
		addItem(null, mContext.getResources().getText(stringId).toString(), 
				listener, null, Typeface.DEFAULT, null);
	}
	
	public void addItem(int stringId, View.OnClickListener listener, int rightDrawableId) {
		addItem(null, mContext.getResources().getText(stringId).toString(), 
				listener, null, Typeface.DEFAULT, mContext.getResources().getDrawable(rightDrawableId));
	}

	public void addItem(int iconId, int stringId, View.OnClickListener listener) {
		addItem(mContext.getResources().getDrawable(iconId),
				mContext.getResources().getText(stringId).toString(), 
				listener, null, Typeface.DEFAULT, null);
	}

	public void addItem(String text, View.OnClickListener listener, View.OnKeyListener keyListener, Typeface tf) {
		addItem(null, text, listener, keyListener, tf, null);
	}
	
	public void addItem(int iconId, int stringId, View.OnClickListener listener, Integer rightDrawableId) {
		// A null Integer means no right drawable, and the check keeps null from being unboxed for
		// getDrawable.
		Drawable drawable = rightDrawableId == null ? null : mContext.getResources().getDrawable(rightDrawableId);
		addItem(mContext.getResources().getDrawable(iconId), 
				mContext.getResources().getText(stringId).toString(), 
				listener, 
				null, 
				Typeface.DEFAULT, 
				drawable);
	}
}

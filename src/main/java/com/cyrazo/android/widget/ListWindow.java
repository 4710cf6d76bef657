/*
 * Builds a popup whose rows are placed into a wrapper view inside the inherited content view. Each
 * row is inflated from an item layout whose root is a ListWindowItem. It is filled with an
 * optional left icon, text, typeface, click and key listeners and an optional right icon.
 * Convenience overloads resolve resource ids into text and drawables and pass defaults. Rule
 * separators can be inserted between rows and are recolored when the client configuration asks for
 * a gray accent. Rows appear in the order they are added.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.util.ActivityUtils;

public class ListWindow extends CoziPopupWindow {

    private final ViewGroup mItemWrap;
    private final Context mContext;
    /**
     * Layout used by later addItem calls. Its root must be a ListWindowItem, since addItem casts
     * the inflated view; a new value affects only rows added afterwards.
     */
    private int mItemLayoutId = R.layout.list_window_item;

    public ListWindow(Activity activity, View anchor, boolean isFullWidth, boolean isFocusable, boolean isTouchable) {
        super(activity, anchor, isFullWidth, isFocusable, isTouchable);
        // Full-width popups get a content view that fills the parent width and wraps its height.
        if (isFullWidth) {
            final FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            mContentView.setLayoutParams(lp);
        }
        mItemWrap = mContentView.findViewById(R.id.popup_content_wrap);
        mContext = activity;
    }

    /** Sets the resource id for the layout used to render new items */
    public void setItemLayoutId(int id) {
        mItemLayoutId = id;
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

    private void addRule(int viewResourceId) {
        // Attached to the wrapper as it is inflated, so the rule needs no separate addView.
        View view = mInflater.inflate(viewResourceId, mItemWrap, /* attachToRoot= */ true);

        // When the gray accent setting is on, the rule line color and the background are set from
        // gray resources.
        if (ClientConfigurationProvider.getInstance(mContext).useGrayAccentColor()) {
            view.findViewById(R.id.horiz_rule).setBackgroundColor(
                    mContext.getResources().getColor(R.color.grey_rule));
            view.setBackgroundResource(R.drawable.drop_down_grey);
        }
    }

    public void addItem(Drawable icon, String text, View.OnClickListener onClickListener,
            View.OnKeyListener onKeyListener, Typeface typeFace, Drawable rightIcon) {

        // Inflated unattached, so the cast applies to the item itself, which is filled and then
        // added to the wrapper last.
        ListWindowItem listItem = (ListWindowItem) mInflater.inflate(
                mItemLayoutId, mItemWrap, /* attachToRoot= */ false);

        // Applies the configured highlight background to the row.
        ActivityUtils.setBackgroundHighlight(
                ClientConfigurationProvider.getInstance(mContext), listItem);

        // A null icon hides the icon view. A null key listener or right icon leaves the row's
        // defaults in place.
        listItem.setImageDrawable(icon);
        listItem.setText(text);
        listItem.setTypeFace(typeFace);
        listItem.setOnClickListener(onClickListener);
        if (onKeyListener != null) {
            listItem.setOnKeyListener(onKeyListener);
        }

        if (rightIcon != null) {
            listItem.setRightDrawable(rightIcon);
        }
        mItemWrap.addView(listItem);
    }

    public void addItem(int textId, View.OnClickListener onClickListener) {
        String text = mContext.getResources().getText(textId).toString();
        addItem(null, text, onClickListener, null, Typeface.DEFAULT, null);
    }

    public void addItem(int textId, View.OnClickListener onClickListener, int rightIconId) {
        String text = mContext.getResources().getText(textId).toString();
        addItem(null, text, onClickListener, null, Typeface.DEFAULT, mContext.getResources().getDrawable(rightIconId));
    }

    public void addItem(int iconId, int textId, View.OnClickListener onClickListener) {
        Drawable icon = mContext.getResources().getDrawable(iconId);
        String text = mContext.getResources().getText(textId).toString();
        addItem(icon, text, onClickListener, null, Typeface.DEFAULT, null);
    }

    public void addItem(String myText, View.OnClickListener onClickListener,
            View.OnKeyListener onKeyListener, Typeface typeface) {
        addItem(null, myText, onClickListener, onKeyListener, typeface, null);
    }

    public void addItem(int iconId, int textId, View.OnClickListener onClickListener,
            Integer rightIconId) {
        Drawable icon = mContext.getResources().getDrawable(iconId);
        String text = mContext.getResources().getText(textId).toString();
        // A null rightIconId means no right icon, unlike the int overload, which always resolves
        // one.
        Drawable rightIcon = (rightIconId == null) ? null : mContext.getResources().getDrawable(rightIconId);
        addItem(icon, text, onClickListener, null, Typeface.DEFAULT, rightIcon);
    }

}

/*
 * A popup window of quick-action rows placed next to an anchor view. The constructor records the
 * anchor's rectangle in window coordinates, inflates the quickaction layout, picks gray or normal
 * arrows and box, enables touch and focus, and prepares a bounce animation. Callers add rows with
 * the add helpers, each of which inflates quickaction_item and appends it to mTrack in call order.
 * show then displays the window and moves it above or below the anchor through showArrow. The back
 * key, delayedDismiss or a direct dismiss closes it.
 */
package com.cyrazo.androidfree.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.util.LogUtils;

@SuppressLint("ViewConstructor")
public class QuickActionWindow extends AndroidPopupWindow implements KeyEvent.Callback
{

    private static final String LOG_TAG = "QuickActionWindow";
    /**
     * Delay in milliseconds used by delayedDismiss without an argument.
     */
    private static int DEFAULT_DELAYED_DISMISS_TIME = 500;

    private final Context mContext;
    private final WindowManager mWindowManager;
    private final LayoutInflater mInflater;
    /**
     * Taken once in the constructor; if the anchor moves afterwards, placement still uses the old
     * rectangle.
     */
    private Rect mAnchor;

    private ViewGroup mTrack;
    private Animation mTrackAnim;
    private ImageView mArrowUp;
    private ImageView mArrowDown;
    /**
     * Assigned by the private setContentView, which must run before the arrows and track are
     * looked up.
     */
    View contentView;

    private View mPView;
    private int mShadowHoriz;
    private int mScreenWidth;

    private boolean mUseGrayIcons = false;

    /**
     * The context must be an Activity, because the layout inflater is taken from it by a cast.
     */
    public QuickActionWindow(Context context, final View PView, boolean anchorAbove)
    {
        super(context, false);
        mUseGrayIcons = ClientConfigurationProvider.getInstance(context).useGrayAccentColor();

        mPView = PView;

        int[] location = new int[2];
        mPView.getLocationInWindow(location);

        // Example: an anchor at (40, 300) that is 200 by 60 pixels gives Rect(40, 300, 240, 360).
        mAnchor = new Rect(location[0], location[1], location[0] + mPView.getWidth(),
                location[1] + mPView.getHeight());

        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mInflater = ((Activity) mContext).getLayoutInflater();
        // Runs after mInflater is set, since it inflates with it.
        setContentView(R.layout.quickaction);
        mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();

        if (anchorAbove)
        {
            this.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        else
        {
            this.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Used as a negative x offset in show, which pulls the box's left shadow to the screen
        // edge.
        mShadowHoriz = mContext.getResources().getDimensionPixelSize(R.dimen.quickaction_shadow_horiz);

        setWidth(mScreenWidth);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent background means only the drawn box and arrow are visible.
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        mArrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);
        mArrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);

        mTrack = (ViewGroup) contentView.findViewById(R.id.quickaction);

        if (mUseGrayIcons)
        {
            mArrowUp.setImageResource(R.drawable.qa_arrow_up_gray);
            mArrowDown.setImageResource(R.drawable.qa_arrow_down_gray);
            mTrack.setBackgroundResource(R.drawable.qa_box_gray);
        }

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        mTrackAnim = AnimationUtils.loadAnimation(mContext, R.anim.quickaction);

        mTrackAnim.setInterpolator(new Interpolator()
        {
            // Example: t=0 gives -0.01, about t=0.71 reaches the peak of 1.2, and t=1 gives
            // 0.9975. The animation overshoots its target and then settles near it.
            public float getInterpolation(float t)
            {
                // Pushes past the target area, then snaps back into place.
                // Equation for graphing: 1.2-((x*1.55)-1.1)^2
                final float inner = (t * 1.55f) - 1.1f;
                return 1.2f - inner * inner;
            }
        });
    }

    private void setContentView(int layoutResID)
    {
        // Inflated without a parent, so attributes that depend on a parent's layout are not
        // applied to the root.
        contentView = mInflater.inflate(layoutResID, null);
        super.setContentView(contentView);
        return;
    }

    // begin helpers
    public void addItem(Drawable img, String title, View.OnClickListener l)
    {
        // The parent is passed only to resolve layout parameters; the row is added explicitly so
        // that rows keep the order of the calls.
        QuickActionItem view = (QuickActionItem) mInflater.inflate(R.layout.quickaction_item,
                mTrack, false);
        view.setChecked(false);
        view.setImageDrawable(img);
        view.setText(title);
        view.setOnClickListener(l);
        mTrack.addView(view);
    }

    public void addItem(int imageID, String title, View.OnClickListener l)
    {
        addItem(mContext.getResources().getDrawable(imageID), title, l);
    }

    public void addItem(Drawable img, int titleResourceID, View.OnClickListener l)
    {
        addItem(img, mContext.getResources().getString(titleResourceID), l);
    }

    public void addItem(int imgResourceID, int titleResourceID, View.OnClickListener l)
    {
        // The title's styling is dropped by toString.
        addItem(mContext.getResources().getDrawable(imgResourceID), mContext.getResources().getText(
                titleResourceID).toString(), l);
    }

    /**
     * Shared by the text-based items: it appends a plain row and returns it so that the caller can
     * set text, size or links. A null listener is allowed.
     */
    private QuickAction add(View.OnClickListener l)
    {
        QuickAction view = (QuickAction) mInflater.inflate(R.layout.quickaction_item, mTrack, false);
        view.setChecked(false);
        view.setOnClickListener(l);
        mTrack.addView(view);

        return view;
    }

    public void addTextItem(int titleResourceID, int textSize, View.OnClickListener l)
    {
        String text = mContext.getResources().getString(titleResourceID);

        addTextItem(text, textSize, l);
    }

    public void addTextItem(String text, int textSize, View.OnClickListener l)
    {
        // Passing -1 as textSize keeps the layout's size.
        QuickAction view = add(l);
        view.setTextSize(textSize);
        view.setText(text);
    }

    public void addStyledTextItemWithHyperlink(Spanned text, boolean enable, String pattern,
            int textSize, View.OnClickListener l)
    {
        QuickAction view = add(l);
        view.setText(text);
        view.setTextSize(textSize);
        view.setHyperlink(enable, pattern);
    }

    public void addMicrophoneItem(View.OnClickListener l)
    {
        int imgResourceID = R.drawable.icon_microphone_mdpi;

        Drawable img = mContext.getResources().getDrawable(imgResourceID);
        QuickActionItem view = (QuickActionItem) mInflater.inflate(R.layout.quickaction_item,
                mTrack, false);
        view.setChecked(false);

        view.setImageDrawable(img);
        view.setOnClickListener(l);
        view.setTextGone();
        mTrack.addView(view);
    }

    public void addMicrophoneItemWithText(int textSize, View.OnClickListener l)
    {
        int imgResourceID = R.drawable.icon_microphone_mdpi;

        Drawable img = mContext.getResources().getDrawable(imgResourceID);
        // Bounds of 20 by 30 pixels are needed because setTextWithIconToLeft uses
        // setCompoundDrawables, which draws with the drawable's own bounds.
        img.setBounds(0, 0, 20, 30);

        QuickAction view = add(l);
        view.setTextWithIconToLeft(mContext.getResources().getString(R.string.button_speak), img);
        view.setTextSize(textSize);
    }

    /**
     * The divider row can't be clicked or focused, so it never acts as a menu entry.
     */
    public void addSeparatorItem()
    {
        QuickAction view = add(null);
        view.setOnClickListener(null);
        view.setSeparator();
        view.setClickable(false);
        view.setFocusable(false);
    }

    /**
     * Like the helpers below it, this picks the gray icon variant when the client configuration
     * asks for a gray accent.
     */
    public void addViewItem(View.OnClickListener l)
    {
        int icon = R.drawable.qa_view;
        if (mUseGrayIcons)
        {
            icon = R.drawable.qa_view_gray;
        }

        addItem(icon, R.string.qa_view, l);
    }

    public void addAddItem(View.OnClickListener l)
    {
        int icon = R.drawable.qa_add;
        if (mUseGrayIcons)
        {
            icon = R.drawable.qa_add_gray;
        }

        addItem(icon, R.string.qa_add, l);
    }

    /**
     * Uses the add icon, with the insert label.
     */
    public void addInsertItem(View.OnClickListener l)
    {
        int icon = R.drawable.qa_add;
        if (mUseGrayIcons)
        {
            icon = R.drawable.qa_add_gray;
        }

        addItem(icon, R.string.qa_insert, l);
    }

    public void addInsertAbove(View.OnClickListener l)
    {
        int icon = R.drawable.qa_add;
        if (mUseGrayIcons)
        {
            icon = R.drawable.qa_add_gray;
        }

        addItem(icon, R.string.qa_insert_above, l);
    }

    public void addEditItem(View.OnClickListener l)
    {
        int icon = R.drawable.qa_edit;
        if (mUseGrayIcons)
        {
            icon = R.drawable.qa_edit_gray;
        }

        addItem(icon, R.string.button_edit, l);
    }

    public void addDeleteItem(View.OnClickListener l)
    {
        int icon = R.drawable.qa_delete;
        if (mUseGrayIcons)
        {
            icon = R.drawable.qa_delete_gray;
        }

        addItem(icon, R.string.button_delete, l);
    }

    public void addReorderItem(View.OnClickListener l)
    {
        int icon = R.drawable.qa_reorder;
        if (mUseGrayIcons)
        {
            icon = R.drawable.qa_reorder_gray;
        }

        addItem(icon, R.string.qa_reorder, l);
    }

    public void addMakeHeader(View.OnClickListener l)
    {
        int icon = R.drawable.qa_header;
        if (mUseGrayIcons)
        {
            icon = R.drawable.qa_header_gray;
        }

        addItem(icon, R.string.qa_make_header, l);
    }

    public void addRemoveHeader(View.OnClickListener l)
    {
        int icon = R.drawable.qa_header;
        if (mUseGrayIcons)
        {
            icon = R.drawable.qa_header_gray;
        }

        addItem(icon, R.string.qa_remove_header, l);
    }

    /**
     * Only the back key is handled; it dismisses the popup, and every other key returns false.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                handled = true;
        }

        return handled;
    }

    public void delayedDismiss()
    {
        delayedDismiss(DEFAULT_DELAYED_DISMISS_TIME);
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread.
     */
    public void delayedDismiss(long msDelay)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                dismiss();
            };
        };
        Handler h = new Handler();

        h.postDelayed(r, msDelay);
    }

    private void onBackPressed()
    {
        dismiss();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event)
    {
        return false;
    }

    /**
     * The window is shown at (0, 0) first because showArrow measures and places only while
     * isShowing is true. After that, update moves the window to its final spot and keeps its size.
     */
    public void show()
    {
        super.showAtLocation(mPView, Gravity.NO_GRAVITY, 0, 0);

        if (isShowing())
        {
            getContentView().measure(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Example: a shadow of 8 pixels places the window at x = -8.
            int offsetX = -mShadowHoriz;
            int offsetY = showArrow(false, Gravity.NO_GRAVITY, 0);

            update(offsetX, offsetY, -1, -1);
        }
    }

    /**
     * Compares the space above the anchor with the measured content height. Example without
     * anchorAbove: anchor top 300 and content height 200 give 300 > 200, so the window sits above
     * with the down arrow at y = 100. With anchorAbove, the height becomes 500, the test fails and
     * y = anchor.bottom. Returns 0 if the window is not showing.
     */
    public int showArrow(boolean anchorAbove, int gravity, int xOffset)
    {
        int offsetY = 0;

        if (isShowing())
        {
            getContentView().measure(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            int contentHeight = getContentView().getMeasuredHeight();

            if (anchorAbove)
                contentHeight = contentHeight + mAnchor.top;

            int animationStyle;

            if (mAnchor.top > contentHeight)
            {
                showArrow(R.id.arrow_down, anchorAbove, gravity, xOffset);

                offsetY = mAnchor.top - contentHeight;
                animationStyle = R.style.QuickActionAboveAnimation;
            }
            else
            {
                showArrow(R.id.arrow_up, anchorAbove, gravity, xOffset);

                offsetY = mAnchor.bottom;
                animationStyle = R.style.QuickActionBelowAnimation;
            }

            setAnimationStyle(animationStyle);

            // The overshooting track animation is started on the whole content, in both
            // placements.
            contentView.startAnimation(mTrackAnim);
        }

        return offsetY;
    }

    /**
     * The other arrow is made INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void showArrow(int whichArrow, boolean anchorAbove, int gravity, int xOffset)
    {
        final View showArrow = whichArrow == R.id.arrow_up ? mArrowUp : mArrowDown;
        final View hideArrow = whichArrow == R.id.arrow_up ? mArrowDown : mArrowUp;

        showArrow.setVisibility(View.VISIBLE);
        hideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Long presses are only logged and are never consumed.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        LogUtils.d(mContext, LOG_TAG, "pressed");
        return false;
    }
}

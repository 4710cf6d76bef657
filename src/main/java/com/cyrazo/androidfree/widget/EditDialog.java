/*
 * Base for edit dialogs that open over a block of display views inside a scrolling form. A click,
 * or a released Enter or D-pad centre key, on those views calls performShow, which checks
 * connectivity and preEmptDialog and pads the bottom of the form. After short Handler delays it
 * scrolls the display views to the top, places the window over them, runs the onShow hook, and
 * asks the activity to show the dialog by its id. Done and Back both close with saving through
 * closeAndDismiss, which validates, restores padding and scroll, and notifies an activity
 * implementing OnCloseEditListener. Subclasses can also show a temporary accordion list of
 * options.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.CoziIOUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class EditDialog extends Dialog {
    /**
     * Implemented by the hosting activity to learn when an edit closes; closeEdit finds it with an
     * instanceof check.
     */
    public interface OnCloseEditListener {
        void onCloseEdit(EditDialog dialog);
    }

    /**
     * Returning true closes the accordion after the choice; returning false leaves it open.
     */
    public interface OnOptionSelectedListener {
        boolean onOptionSelected(int position);
    }

    /**
     * The constructor casts the passed activity, so it must be a CoziBaseActivity.
     */
    protected CoziBaseActivity mActivity;
    protected boolean mUseGrayButtons = false;
    private ViewGroup mDisplayViews;
    private ScrollView mScrollView;

    /**
     * Id under which delayedShow asks the activity to show this dialog.
     */
    private int mDialogId;

    private List<TextView> mAccordionOptions;

    public EditDialog(Activity activity, int dialogId, int layoutId, ScrollView scrollView,
            ViewGroup displayViews) {
        super(activity, R.style.EditDialog);

        mActivity = (CoziBaseActivity)activity;
        mDialogId = dialogId;

        mScrollView = scrollView;
        mDisplayViews = displayViews;

        mUseGrayButtons =
                ClientConfigurationProvider.getInstance(activity).useGrayAccentColor();

        // setupViews runs before the listeners, the cobrand setup and mAccordionOptions exist. A
        // subclass override therefore executes before its own constructor body and must not use
        // the accordion.
        setupViews(layoutId);

        // A plain cancel is disabled; the back key is routed through onBackPressed instead, which
        // saves.
        setCancelable(false);
        setupListeners();

        mAccordionOptions = new ArrayList<TextView>();
        setupCobrand();
    }

    @Override
    public void onBackPressed() {
        // Back saves like Done, and the dialog stays open if validate fails.
        closeAndDismiss(true);
    }


    public CoziBaseActivity getActivity() {
        return mActivity;
    }

    protected void setDisplayViewsVisibility(int visibility) {
        mDisplayViews.setVisibility(visibility);
    }

    protected void setupViews(int layoutId) {
        // requestWindowFeature must come before setContentView, because Android rejects it
        // afterwards. Top gravity makes the window's y offset, set in delayedScroll, measure from
        // the top of the screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        getWindow().setGravity(Gravity.TOP);
        ((EditDialogLayout) findViewById(R.id.edit_dialog)).setAdjustView(mDisplayViews);
    }

    protected void setupCobrand() {
        if (mUseGrayButtons) {
            Button button = (Button) findViewById(R.id.done);
            ActivityUtils.makeButtonGray(button);
            Button cancelButton = (Button) findViewById(R.id.cancel);
            // Layouts may lack a cancel button, hence the null check; done is assumed present.
            if (cancelButton != null) {
                ActivityUtils.makeButtonGray(cancelButton);
            }
        }
    }

    private void delayedShow(long msDelay) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The Handler is bound to the looper of the calling thread, and the dialog is
                // shown through the activity's managed dialog id.
                mActivity.showDialog(mDialogId);
            }
        };
        Handler h = new Handler();
        h.postDelayed(r, msDelay);
    }

    /**
     * Walks up from the scroll view to the first ancestor with a non-zero top and returns 0 if it
     * reaches a non-View parent; a scroll view at top 0 inside a parent at 0 inside a grandparent
     * at 120 gives 120.
     */
    private int getScrollViewTop() {
        View view = mScrollView;
        while (view.getTop() == 0) {
            if (!(view.getParent() instanceof View)) {
                return 0;
            }
            view = (View)view.getParent();
        }
        return view.getTop();
    }

    private void delayedScroll(long msDelay, final View source) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Scrolls so the display views sit just below the dialog_wrap top padding, places
                // the window at that same offset so it covers them, runs onShow, then shows the
                // dialog 50 ms later.
                int padding = mScrollView.findViewById(R.id.dialog_wrap).getPaddingTop();
                mScrollView.smoothScrollTo(mDisplayViews.getLeft(), mDisplayViews.getTop() - padding);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.y = getScrollViewTop() + padding;
                getWindow().setAttributes(lp);
                onShow(source);
                delayedShow(50);
            }
        };
        Handler h = new Handler();
        h.postDelayed(r, msDelay);
    }

    protected ViewGroup getDisplayViews() {
        return mDisplayViews;
    }

    protected int getDisplayViewsChildCount() {
        return mDisplayViews.getChildCount();
    }

    protected View getDisplayViewsChildAt(int index) {
        return mDisplayViews.getChildAt(index);
    }

    protected View findDisplayViewById(int id) {
        return mDisplayViews.findViewById(id);
    }

    /**
     * Subclasses return false to require a connection before editing.
     */
    protected boolean isEditableOffline() {
        return true;
    }

    /**
     * Views that open the dialog when clicked; subclasses may return more than the display views.
     */
    protected List<? extends View> getListenerTargets() {
        return Collections.singletonList(mDisplayViews);
    }

    public void performShow(View source) {
        if (isEditableOffline() || CoziIOUtils.isConnected(getContext())) {
            // A non-zero preEmptDialog id is shown in place of this dialog. Otherwise a 1000-pixel
            // bottom padding gives the scroll view room to bring the display views to the top even
            // near the end of the form. When offline editing is not allowed and there is no
            // connection, dialog id 102 is shown instead.
            int preEmpt = preEmptDialog();
            if (preEmpt != 0) {
                getActivity().showDialog(preEmpt);
            } else {
                setBottomPadding(1000);
                delayedScroll(50, source);
            }
        } else {
            getActivity().showDialog(102);
        }
    }

    protected void setupListeners() {
        setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears any minimum height on the display views once the dialog is gone.
                    mDisplayViews.setMinimumHeight(0);
                    mDisplayViews.requestLayout();
                }
        });

        mDisplayViews.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = true;

                    // Only the key-up of Enter or D-pad centre opens the dialog; every other
                    // event, including those keys' key-down, returns false so normal handling
                    // continues.
                    if ((KeyEvent.KEYCODE_ENTER == keyCode ||
                         KeyEvent.KEYCODE_DPAD_CENTER == keyCode)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                        performShow(v);
                    } else {
                        handled = false;
                    }

                    return handled;
                }
            });

        for (View display : getListenerTargets()) {
            display.setOnClickListener(new View.OnClickListener() {
                @Override // captures all clicks and performs show
                public void onClick(View clickedView) {
                    performShow(clickedView);
                }
            });
        }

        setupDoneListener();
    }

    protected void setupDoneListener() {
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAndDismiss(true);
            }
       });
    }


    protected void onShow(View source) {

    }

    protected void closeAndDismiss(boolean save) {
        // When not saving, the dialog closes at once. When saving, a false validate keeps it open
        // and skips closeEdit.
        if (!save || validate()) {
            closeEdit(save);
            dismiss();
        }
    }

    protected int preEmptDialog() {
        return 0;
    }

    private void setBottomPadding(int padding) {
        View bottomPadding = mActivity.findViewById(R.id.edit_dialog_bottom_padding);
        if (bottomPadding != null) {
            ViewGroup.LayoutParams lp = bottomPadding.getLayoutParams();
            lp.height = padding;
            bottomPadding.setLayoutParams(lp);
            bottomPadding.requestLayout();
        }
    }

    protected boolean validate() {
        return true;
    }

    protected void closeEdit(boolean save) {
        // Restores the bottom padding to the toolbar height, moves focus off the edited fields to
        // the decor view, scrolls the form back to the top, then notifies the activity.
        setBottomPadding(getResources().getDimensionPixelSize(R.dimen.toolbar_height));
        getWindow().getDecorView().requestFocus();
        mScrollView.smoothScrollTo(0, 0);

        if (mActivity instanceof OnCloseEditListener) {
            ((OnCloseEditListener)mActivity).onCloseEdit(this);
        }
    }

    protected Resources getResources() {
        return getContext().getResources();
    }

    protected void showAccordionOptions(List options, int selected,
                                        boolean hideDone, final OnOptionSelectedListener listener) {
        // Rebuilds the list from scratch, labelling each option with its toString and placing
        // separators only between options. A tap bolds that option and asks the listener; a true
        // result runs onAccordionOptionSelected and removes the list. The selected index is bolded
        // at first, and an out-of-range value bolds none. hideDone hides Done until
        // clearAccordionOptions shows it again.
        clearAccordionOptions();

        LinearLayout container = (LinearLayout)findViewById(R.id.edit_dialog_options);

        for (int i = 0; i < options.size(); i++) {
            final int position = i;

            if (i > 0) {
                getLayoutInflater().inflate(R.layout.form_separator, container);
            }

            TextView tv = (TextView)getLayoutInflater().
                    inflate(R.layout.edit_dialog_option, null);

            tv.setText(options.get(i).toString());

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightAccordionOption(position);
                    if (listener.onOptionSelected(position)) {
                        onAccordionOptionSelected();
                        clearAccordionOptions();
                    }
                }
            });

            container.addView(tv);
            mAccordionOptions.add(tv);
        }

        highlightAccordionOption(selected);

        if (hideDone) {
            findViewById(R.id.done).setVisibility(View.GONE);
        }
    }

    private void highlightAccordionOption(int index) {
        for (int i = 0; i < mAccordionOptions.size(); i++) {
            mAccordionOptions.get(i).setTypeface(
                    i == index ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    protected void onAccordionOptionSelected() {
    }

    protected void clearAccordionOptions() {
        // Resets the window height to wrap content, empties the option container, shows Done again
        // and drops the option views; this runs before each rebuild and after a confirmed choice.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        LinearLayout container = (LinearLayout)findViewById(R.id.edit_dialog_options);
        container.removeAllViews();
        findViewById(R.id.done).setVisibility(View.VISIBLE);

        mAccordionOptions.clear();
    }
}

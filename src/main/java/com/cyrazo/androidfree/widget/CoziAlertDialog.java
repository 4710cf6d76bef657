package com.cyrazo.androidfree.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;

/**
 * Dialog with an OK button and optional Cancel, laid out from one of two layouts picked by the
 * client configuration's accent color.
 */
public class CoziAlertDialog extends Dialog {

    AlertButtonHandler mOnOkHandler = null;
    AlertButtonHandler mOnCancelHandler = null;

    /**
     * Both layout ids must contain dialog_title, alert_ok and alert_cancel; the lookups below
     * assume they exist.
     */
    protected CoziAlertDialog(Context context, boolean hasCancel, boolean hideTitleIcon,
            final int alertDialogRegularId, final int alertDialogInvertedId) {
        super(context, R.style.CoziDialogTheme);

        final boolean invertedAccentColor = ClientConfigurationProvider.getInstance(context)
                .useGrayAccentColor();

        if (invertedAccentColor) {
            setContentView(alertDialogInvertedId);
        } else {
            setContentView(alertDialogRegularId);
        }

        if (hideTitleIcon) {
            TextView title = (TextView) findViewById(R.id.dialog_title);
            title.setCompoundDrawables(null, null, null, null);
        }

        findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissOk();
            }
        });

        // Only dialogs with a Cancel button can be dismissed with back or outside taps; those
        // dismissals do not call the cancel handler.
        setCancelable(hasCancel);
        if (hasCancel) {
            View cancelButton = findViewById(R.id.alert_cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dismissCancel();
                }
            });
        }
    }

    /**
     * Creates an OK button alert
     * 
     */
    public CoziAlertDialog(Context context) {
        this(context, false);
    }

    /**
     * Creates an OK Cancel alert
     * 
     * @param hasCancel
     */
    public CoziAlertDialog(Context context, boolean hasCancel) {
        this(context, hasCancel, false);
    }
    
    /**
     * Creates an OK Cancel alert w/o an icon
     * 
     * @param hasCancel
     * @param hideTitleIcon
     */
    public CoziAlertDialog(Context context, boolean hasCancel, boolean hideTitleIcon) {
        this(context, hasCancel, hideTitleIcon, R.layout.alert_dialog, R.layout.alert_dialog_gray);
    }

    /**
     * Set the click handler for the OK button. If you don't pass in a
     * {@link AlertButtonHandler} then the dialog will simply be dismissed
     * 
     * @param okHandler to be called if the OK button is clicked
     */
    public void setOkHandler(AlertButtonHandler okHandler) {
        this.mOnOkHandler = okHandler;
    }
    
    /**
     * Set the click handler for the Cancel button. If you don't pass in a
     * {@link AlertButtonHandler} then the dialog will simply be dismissed
     * 
     * @param cancelHandler to be called if the Cancel button is clicked.
     */
    public void setCancelHandler(AlertButtonHandler cancelHandler) {
        this.mOnCancelHandler = cancelHandler;
    }
    
    private void dismissOk() {
        // The handler runs before dismiss, so it still sees the dialog open.
        if (this.mOnOkHandler != null) {
            mOnOkHandler.onButtonClick();
        }
        dismiss();
    }

    private void dismissCancel() {
        if (mOnCancelHandler != null) {
            mOnCancelHandler.onButtonClick();
        }
        this.dismiss();
    }

    @Override
    public void setTitle(int res) {
        // Routed through the CharSequence version because the title lives in the custom layout,
        // not the window title.
        this.setTitle(this.getContext().getString(res));
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView tv = (TextView) findViewById(R.id.dialog_title);
        tv.setText(title);
    }

    /**
     * Sets the text of the message
     * 
     * @param res
     */
    public void setMessage(int res) {
        this.setMessage(this.getContext().getString(res));
    }

    public void setMessage(CharSequence message) {
        TextView tv = (TextView) findViewById(R.id.dialog_message);
        tv.setText(message);
    }

    public void setOkButtonText(int res) {        
        String txt = getContext().getString(res);
        Button okButton = (Button) findViewById(R.id.alert_ok);
        okButton.setText(txt);
        okButton.setContentDescription(txt);
    }

    /**
     * Sets the text of the right (cancel) button
     * 
     * @param res the resource id of the string to use for the cancel button
     */
    public void setCancelButtonText(int res) {
        String txt = getContext().getString(res);
        Button cancelButton = (Button) findViewById(R.id.alert_cancel);
        cancelButton.setText(txt);
        cancelButton.setContentDescription(txt);
    }

    public interface AlertButtonHandler {
        public void onButtonClick();
    }

}

package com.cyrazo.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;

public class CoziAlertDialog extends Dialog {

    public interface AlertButtonHandler {
        void onButtonClick();
    }

    AlertButtonHandler mOnOkHandler = null;
    AlertButtonHandler mOnCancelHandler = null;

    /**
     * Custom alert dialog for dialogs with a single Ok button.
     * @param context Context
     */
    public CoziAlertDialog(Context context) {
        this(context, false);
    }

    /**
     * Custom alert dialog for dialogs with a single Ok button.
     * @param context Context
     * @param enableCancel Allow cancel (show the Cancel button.  Allow cancel on back button)
     */
    public CoziAlertDialog(Context context, boolean enableCancel) {
        this(context, enableCancel, false);
    }

    /**
     * Custom alert dialog for dialogs with a single Ok button.
     * @param context Context
     * @param enableCancel Allow cancel (show the Cancel button.  Allow cancel on back button)
     * @param hideTitleDrawables Clear the icon by the title
     */
    public CoziAlertDialog(Context context, boolean enableCancel, boolean hideTitleDrawables) {
        this(context, enableCancel, hideTitleDrawables, R.layout.alert_dialog, R.layout.alert_dialog_gray);
    }

    /**
     * Custom alert dialog for dialogs with a single Ok button.  With this constructor
     * sub-classes can supply their own layouts.
     * @param context Context
     * @param enableCancel Allow cancel (show the Cancel button.  Allow cancel on back button)
     * @param hideTitleDrawables Clear the icon by the title
     * @param layout Layout used with the regular accent color
     * @param grayLayout Layout used with the gray accent color
     */
    protected CoziAlertDialog(Context context, boolean enableCancel, boolean hideTitleDrawables, int layout, int grayLayout) {

        super(context, R.style.CoziDialogTheme);

        ClientConfigurationProvider cfgProvider = ClientConfigurationProvider.getInstance(context);

        // The gray layout is used when the configuration asks for the gray accent colour. Every
        // layout passed in must contain dialog_title, dialog_message, alert_ok and alert_cancel.
        if (cfgProvider.useGrayAccentColor()) {
            setContentView(grayLayout);
        } else {
            setContentView(layout);
        }

        if(hideTitleDrawables){
            TextView TitleView = findViewById(R.id.dialog_title);
            TitleView.setCompoundDrawables(null, null, null, null);
        }

        findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOk();
            }
        });

        //Set whether the dialog is cancelable
        this.setCancelable(enableCancel);
        if (enableCancel) {
            View cancelButton = findViewById(R.id.alert_cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissCancel();
                }
            });
        }
    }

    public void setOkHandler(AlertButtonHandler handler) {
        mOnOkHandler = handler;
    }

    public void setCancelHandler(AlertButtonHandler handler) {
        mOnCancelHandler = handler;
    }

    /**
     * The handler runs before the dialog is dismissed. With no handler set, the button only
     * dismisses.
     */
    private void dismissOk() {
        if (mOnOkHandler != null) {
            mOnOkHandler.onButtonClick();
        }

        dismiss();
    }

    private void dismissCancel() {
        if (mOnCancelHandler != null) {
            mOnCancelHandler.onButtonClick();
        }

        dismiss();
    }

    /**
     * A resource id is converted to a string here so that both overloads write into the custom
     * title view.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView)findViewById(R.id.dialog_title)).setText(title);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    public void setMessage(CharSequence message) {
        ((TextView)findViewById(R.id.dialog_message)).setText(message);
    }

    public void setOkButtonText(int stringResource) {
        Button b = ((Button)findViewById(R.id.alert_ok));
        b.setText(getContext().getString(stringResource));
        b.setContentDescription(getContext().getString(stringResource));
    }

    public void setCancelButtonText(int stringResource) {
        Button b = ((Button)findViewById(R.id.alert_cancel));
        b.setText(getContext().getString(stringResource));
        b.setContentDescription(getContext().getString(stringResource));
    }
}

/*
 * Shows a delete-confirmation dialog with a fixed title and Delete and Cancel buttons; the caller
 * supplies only the message resource and the action.
 */
package com.cyrazo.android.util;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.widget.CoziAlertDialog;

public class DialogUtils
{

    public static void deleteItem( int message, final CoziBaseActivity activity,
                                   final Runnable onOK )
    {
        CoziAlertDialog dialog = new CoziAlertDialog( activity, true );
        dialog.setOkHandler( new CoziAlertDialog.AlertButtonHandler()
        {
            @Override
            public void onButtonClick()
            {
                // Runs only from the Delete button; Cancel has no handler here.
                onOK.run();
            }
        } );
        dialog.setTitle( R.string.label_confirm_delete );
        dialog.setMessage( message );
        dialog.setOkButtonText( R.string.button_delete );
        dialog.setCancelButtonText( R.string.button_cancel );
        dialog.show();
    }

}

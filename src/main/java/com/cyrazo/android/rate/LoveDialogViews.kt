/*
 * Runs the two-step rating UI: a yes/no dialog and, after "no", a feedback form asking for an
 * email and a message. In-app messages are paused when the yes/no dialog opens and resumed by the
 * dismiss listener of whichever dialog ends the flow. "Yes" records enjoyment and starts the Play
 * review. "No" records dislike and opens the form. The form's submit button gets its click handler
 * only once both fields hold text, and that handler passes the email and message to onSendForm.
 */
package com.cyrazo.android.rate

import android.app.Activity
import android.text.Editable
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import com.cyrazo.android.R
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.android.util.IterableHelper
import com.cyrazo.data.util.LogUtils

private const val LOG_TAG = "LoveDialogViews"

class LoveDialogViews {
    companion object {
        fun showYesNoDialog(
            activity: Activity,
            onSendForm: (String, String) -> Unit
        ) {
            // This is resumed only from dismiss listeners, on this dialog or on the form that may
            // follow.
            IterableHelper.pauseInAppMessages()
            val inflater = activity.layoutInflater
            val layout = inflater.inflate(R.layout.rating_yes_no_dialog, null)

            val dialogBuilder = AlertDialog.Builder(activity, R.style.RatingFormDialogTheme).apply {
                setView(layout)
            }
            val dialog = dialogBuilder.create()
            // The dialog is shown before the findViewById lookups below, which search the dialog's
            // own view tree holding the inflated layout.
            dialog.show()

            // capture the touch on the "Yes"
            dialog.findViewById<TextView>(R.id.text_yes)?.setOnClickListener {
                // Dismissing here fires the resume listener set further down, which is in place
                // because clicks only arrive after this method returns.
                LoveDialogHandler.setUserEnjoy(activity, true)
                dialog.dismiss()
                LoveDialogHandler.requestGooglePlayReview(activity)
            }

            // capture the touch on the "No"
            dialog.findViewById<TextView>(R.id.text_no)?.setOnClickListener {
                LoveDialogHandler.setUserEnjoy(activity, false)
                // The listener is removed before dismissing so in-app messages stay paused while
                // the form follows; the form sets its own resume listener.
                dialog.setOnDismissListener(null)
                dialog.dismiss()
                showCoziForm(activity, onSendForm)
            }

            // Resume in-app messages once the dialog is gone
            dialog.setOnDismissListener {
                IterableHelper.resumeInAppMessages()
            }
        }

        private fun showCoziForm(
            activity: Activity,
            onSendForm: (String, String) -> Unit
        ) {
            val context = activity

            val inflater = activity.layoutInflater
            val layout = inflater.inflate(R.layout.rating_form_dialog, null)

            val dialogBuilder = AlertDialog.Builder(activity, R.style.RatingFormDialogTheme).apply {
                setView(layout)
            }
            val dialog = dialogBuilder.create()
            dialog.show()

            // Resume in-app messages once the form is gone
            dialog.setOnDismissListener {
                IterableHelper.resumeInAppMessages()
            }

            val emailInput = dialog.findViewById<EditText>(R.id.edit_email)
            val feedbackInput = dialog.findViewById<EditText>(R.id.edit_feedback)
            val submitButton = dialog.findViewById<Button>(R.id.button_submit)
            val noThanksButton = dialog.findViewById<TextView>(R.id.text_no_thanks)

            // close the form without sending
            noThanksButton?.setOnClickListener {
                dialog.dismiss()
            }

            // Submit starts disabled and with no handler; enableSubmitButton attaches the handler
            // the first time both fields are non-empty.
            submitButton?.isEnabled = false
            submitButton?.setOnClickListener(null)

            // The email is prefilled before the text watchers are attached, so this setText does
            // not enable submit; a field has to change after this point.
            ActivityUtils.getCurrentUserName(context).let {
                LogUtils.d(LOG_TAG, "default email is $it")
                if (emailInput != null) {
                    LogUtils.d(LOG_TAG, "setting email edit text to $it")
                    emailInput.setText(it)
                } else {
                    LogUtils.d(LOG_TAG, "email edit text is null")
                }
            }

            // Listener to enable submit button if both input texts are not empty
            emailInput?.doAfterTextChanged {
                enableSubmitButton(
                    it,
                    feedbackInput?.text,
                    submitButton,
                    onSendForm,
                    dialog
                )
            }
            feedbackInput?.doAfterTextChanged {
                enableSubmitButton(
                    emailInput?.text,
                    it,
                    submitButton,
                    onSendForm,
                    dialog
                )
            }
        }

        private fun enableSubmitButton(
            emailEditable: Editable?,
            messageEditable: Editable?,
            submitButton: Button?,
            onSendForm: (String, String) -> Unit,
            alertDialog: AlertDialog
        ) {
            // If a field is cleared, the button is disabled but keeps any handler already
            // attached, so refilling the field only re-enables it.
            if (emailEditable.isNullOrEmpty() || messageEditable.isNullOrEmpty()) {
                submitButton?.isEnabled = false
            } else {
                submitButton?.isEnabled = true
                // Comparing with false skips a null button and attaches the handler once. The
                // Editables it captures are live, so the text sent is what the fields hold when
                // submit is clicked.
                if (submitButton?.hasOnClickListeners() == false) {
                    // Send data
                    submitButton.setOnClickListener {
                        onSendForm(emailEditable.toString(), messageEditable.toString())
                        // Dismissing the form also fires its resume listener for in-app messages.
                        alertDialog.dismiss()
                    }
                }
            }
        }
    }
}

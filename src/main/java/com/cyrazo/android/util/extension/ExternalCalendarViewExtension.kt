/*
 * Chooses import status text, checked in this order: importing, failed, imported with its date,
 * deleting, and otherwise an empty string.
 */
package com.cyrazo.android.util.extension

import android.content.Context
import com.cyrazo.android.R
import com.cyrazo.data.model.ExternalCalendar

fun ExternalCalendar.getStatusDisplayString(context: Context): String {
    if (isImporting) {
        return context.getString(R.string.message_google_import_processing)
    } else if (isImportFailed) {
        // A failure counts as partial only when failure dates exist and at least one appointment
        // was imported.
        if (this.failureDates?.isNotEmpty() == true && this.importedAppointments > 0) {
            return context.getString(R.string.message_google_import_partial_failure)
        } else {
            return context.getString(R.string.message_google_import_failed)
        }
    } else if (isImported) {
        return context.getString(R.string.label_imported) + " " + getImportedDateDisplayString(context)
    } else if (isDeleting) {
        return context.getString(R.string.message_google_import_delete_processing)
    }
    return ""
}

package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyrazo.androidfree.model.CalendarItem;

/**
 * The base class for Dialogs that are used to edit appointment data for {@link ViewAppointment}.
 * This class contains any common functionality shared by edit dialogs for different types
 * of appointments.  
 * 
 */
public abstract class EditAppointmentDialog extends EditDialog  {
    public EditAppointmentDialog(Activity activity, int id, int resId, 
                    ScrollView scrollView, RelativeLayout controls, CalendarItem appt) {
        super(activity, id, resId, scrollView, controls, appt);
    }
    
    /**
     * Returns the appointment for this dialog.
     * 
     * @return the appointment to display in this dialog
     */
    protected CalendarItem getAppointment() {
        // The cast holds because the constructor passes a CalendarItem as the model.
        return (CalendarItem)getModel();
    }
}

/*
 * Builds family messages as JSON holding text, originating feature, sender id and a list of
 * recipient ids, and sends calendar change notifications. sendChangeNotificationFamilyMessage
 * hands the original and new calendar items to CalendarNotificationMessage along with a
 * CompleteChangeNotification. CalendarNotificationMessage passes the generated text to that
 * object's onResult, which fills a new message, chooses recipients and gives it to
 * FamilyMessageProvider to send.
 */
package com.cyrazo.androidfree.model;

import android.app.Activity;

import com.cyrazo.androidfree.data.FamilyMessageProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.util.CalendarNotificationMessage;
import com.cyrazo.androidfree.util.CoziJavascriptInterface;
import com.cyrazo.androidfree.util.PreferencesUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyMessage extends Model {

    private static final String ID             = "id";
    private static final String TEXT           = "text";
    private static final String ORIGINATING_FEATURE = "originatingFeature";
    private static final String SENDER_ID      = "senderId";
    private static final String RECIPIENT_IDS  = "recipientIds";
 
    public final static String CALENDAR_CHANGE_NOTIFICATION_ORIGINATING_FEATURE = "CalendarChangeNotification";
    
    public FamilyMessage(JSONObject value) {
        super(value);
    }

    public FamilyMessage(String value) {
        super(value);
    }
    
    public FamilyMessage() {
        super();
    }
    
    @Override
    protected String getIdFieldName() {
        return ID;
    }
    
    public void setText(String text) {
        set(TEXT, text);
    }

    public String getText() {
        return getString(TEXT);
    }
    
    public void setOriginatingFeature(String originatingFeature) {
        set(ORIGINATING_FEATURE, originatingFeature);
    }
    
    public String getOriginatingFeature() {
        return getString(ORIGINATING_FEATURE);
    }
    
    public void setSenderId(String senderId) {
        set(SENDER_ID, senderId);
    }
    
    public String getSenderId() {
        return getString(SENDER_ID);
    }
    
    public boolean hasRecipient(Model recipient) {
        // The recipient decides membership through belongsInParentArray against the recipient id
        // array, which is created empty if it does not exist yet.
        JSONArray intendedRecipients = getOrCreateChildArray(RECIPIENT_IDS);
        return recipient.belongsInParentArray(intendedRecipients);
    }
    
    public void addRecipient(HouseholdMember member) {
        // Checking first keeps the ids unique, so adding the same member twice stores their id
        // only once.
        if (!hasRecipient(member)) {
            JSONArray intendedRecipients = getOrCreateChildArray(RECIPIENT_IDS);
            intendedRecipients.put(member.getId());
        }
    }
   
    public static void sendChangeNotificationFamilyMessage(Activity activity,
    		CalendarItem originalCalendarItem, CalendarItem newCalendarItem, List<HouseholdMember> notifyees, boolean sendReminderUpdate) {

    	// A null list sends nothing; an empty list still proceeds and ends up using the default
    	// recipients.
    	if (notifyees != null) {
    		Household household = HouseholdProvider.getInstance(activity).getHousehold();

    		// Generate the change notification text
    		CalendarNotificationMessage calendarNotificationMessage 
    			= new CalendarNotificationMessage(activity, 
    					new FamilyMessage.CompleteChangeNotification(activity, notifyees));
    		calendarNotificationMessage.generateMessage(activity, household, originalCalendarItem, 
    				newCalendarItem, sendReminderUpdate);
    	}

    }
    
    public static class CompleteChangeNotification implements CoziJavascriptInterface.OnResult {
        
        private Activity mActivity = null;
        private List<HouseholdMember> mNotifyees = null;
        
        public CompleteChangeNotification(Activity activity, 
        		List<HouseholdMember> notifyees) {
            mActivity = activity;
            mNotifyees = notifyees;
        }
        
        @Override
        public void onResult(String changeNotification) {
        	FamilyMessage notify = new FamilyMessage();
    		notify.setText(changeNotification);
    		notify.setOriginatingFeature(FamilyMessage.CALENDAR_CHANGE_NOTIFICATION_ORIGINATING_FEATURE);
    		// The new message gets a random id before it is sent.
    		notify.setRandomId();
    		
            // If the current member is known, set the sender id to the
            // current member
            String senderId = PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
            if (senderId != null) {
            	notify.setSenderId(senderId);
            }
            
            Household household = HouseholdProvider.getInstance(mActivity).getHousehold();
           
            List<HouseholdMember> notifyees = mNotifyees;

            // No recipients, or the whole household, means the default recipients
            if (notifyees.isEmpty() ||
                    notifyees.contains(household.getAllHouseholdMember())) {
                 notifyees = household.getDefaultMessageRecipients(mActivity, false);
            }
            
            // Add recipients
            for(HouseholdMember notifyee:notifyees) {
            	notify.addRecipient(notifyee);
            }
            
            // Sending happens only after text, feature, id, sender and recipients are all set.
            FamilyMessageProvider.getInstance(mActivity).sendMessage(notify);  
        }
    }
   
}

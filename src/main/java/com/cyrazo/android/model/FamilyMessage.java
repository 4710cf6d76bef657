/*
 * JSON-backed model of a household message holding text, a sender id, an originating feature and a
 * recipientIds array. Its getters and setters read and write keys of the underlying object. Adding
 * a recipient first checks hasRecipient and then appends the member's id. The static helper starts
 * generating a calendar change notification text. Its CompleteChangeNotification callback then
 * builds a FamilyMessage from that text, fills in sender and recipients, and hands it to
 * FamilyMessageProvider.sendMessageOld.
 */
package com.cyrazo.android.model;

import android.app.Activity;

import com.cyrazo.android.data.FamilyMessageProvider;
import com.cyrazo.android.data.HouseholdProvider;
import com.cyrazo.android.newmodel.CalendarItem;
import com.cyrazo.android.util.CalendarNotificationMessage;
import com.cyrazo.android.util.CoziJavascriptInterface;
import com.cyrazo.android.util.PreferencesUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents messages sent within a household and associated
 * metadata.
 *
 */
public class FamilyMessage extends Model {
    private static final String ID = "id";
    private static final String TEXT = "text";
    private static final String RECIPIENT_IDS = "recipientIds";
    private static final String SENDER_ID = "senderId";
    private static final String ORIGINATING_FEATURE = "originatingFeature";

    /**
     * Value stored as originatingFeature on messages produced by the calendar change notification
     * flow.
     */
    public static final String CALENDAR_CHANGE_NOTIFICATION_ORIGINATING_FEATURE = "CalendarChangeNotification";

    public FamilyMessage(JSONObject obj) {
        super(obj);
    }

    public FamilyMessage(String json) {
        super(json);
    }

    public FamilyMessage() {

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

    public void setOriginatingFeature(String feature) {
        set(ORIGINATING_FEATURE, feature);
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

    public boolean hasRecipient(Model member) {
        JSONArray ids = getOrCreateChildArray(RECIPIENT_IDS);
        return member.belongsInParentArray(ids);
    }

    /**
     * Linear scan comparing each stored id string with the member's id. An element that cannot be
     * read as a string is printed and skipped.
     */
    public boolean hasRecipient(com.cyrazo.android.newmodel.Model member) {
        JSONArray ids = getOrCreateChildArray(RECIPIENT_IDS);
        for (int i = 0; i < ids.length(); i++) {
            try {
                if (ids.getString(i).equals(member.getId())) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void addRecipient(HouseholdMember member) {
        // Checks first, so an id already in recipientIds is not added again.
        if (!hasRecipient(member)) {
            JSONArray ids = getOrCreateChildArray(RECIPIENT_IDS);
            ids.put(member.getId());
        }
    }

    public void addRecipient(com.cyrazo.android.newmodel.HouseholdMember member) {
        if (!hasRecipient(member)) {
            JSONArray ids = getOrCreateChildArray(RECIPIENT_IDS);
            ids.put(member.getId());
        }
    }

    public static void sendChangeNotificationFamilyMessage( Activity activity,
                                                            CalendarItem originalCalendarItem,
                                                            CalendarItem newCalendarItem,
                                                            List<com.cyrazo.android.newmodel.HouseholdMember> notifyees,
                                                            boolean goingForward) {
        // With a null list nothing is generated or sent. An empty list still goes ahead and is
        // widened to the default recipients in onResult.
        if (notifyees != null) {
            com.cyrazo.android.newmodel.Household household = HouseholdProvider.getInstance(activity).getHousehold();

            // The callback is passed as the OnResult target, so building and sending happen in
            // onResult once the text is produced.
            CalendarNotificationMessage message = new CalendarNotificationMessage(activity, new CompleteChangeNotification(activity, notifyees));
            message.generateMessage(activity, household, originalCalendarItem, newCalendarItem, goingForward);
        }
    }

    /**
     * Result callback that turns generated notification text into a FamilyMessage addressed to the
     * chosen members.
     */
    public static class CompleteChangeNotification implements CoziJavascriptInterface.OnResult {
        private Activity mActivity = null;
        private List<com.cyrazo.android.newmodel.HouseholdMember> mNotifyees = null;

        public CompleteChangeNotification(Activity activity, List<com.cyrazo.android.newmodel.HouseholdMember> notifyees) {
            mActivity = activity;
            mNotifyees = notifyees;
        }

        @Override
        public void onResult(String result) {
            FamilyMessage familyMessage = new FamilyMessage();
            familyMessage.setText(result);
            familyMessage.setOriginatingFeature(CALENDAR_CHANGE_NOTIFICATION_ORIGINATING_FEATURE);
            // Each notification gets a random id of its own.
            familyMessage.setRandomId();

            String senderId = PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
            // Without a stored notifications member id, the sender field stays unset.
            if (senderId != null) {
                familyMessage.setSenderId(senderId);
            }

            com.cyrazo.android.newmodel.Household household = HouseholdProvider.getInstance(mActivity).getHousehold();
            List<com.cyrazo.android.newmodel.HouseholdMember> targetMembers = mNotifyees;
            // An empty list, or one containing the household's all-members entry, is replaced by
            // the household's default recipients. Otherwise only the listed members are addressed.
            if (mNotifyees.isEmpty() || mNotifyees.contains(household.getAllHouseholdMember())) {
                targetMembers = household.getDefaultMessageRecipients(mActivity, false);
            }
            // addRecipient skips ids already present, so duplicates in the list add one id each.
            for (com.cyrazo.android.newmodel.HouseholdMember reachableMember : targetMembers) {
                familyMessage.addRecipient(reachableMember);
            }
            FamilyMessageProvider.getInstance(mActivity).sendMessageOld(familyMessage);
        }
    };
}

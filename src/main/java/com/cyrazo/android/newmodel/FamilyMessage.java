/*
 * Plain Jackson-mapped message model whose fields serialize under the same keys as the JSON-backed
 * model: id, text, originatingFeature, senderId and recipientIds. Recipients are kept as a list of
 * id strings. The static helper and its CompleteChangeNotification callback follow the same flow
 * for the data-layer types. The callback builds the message from the generated text, assigns a
 * UUID id, picks recipients and sends it through FamilyMessageProvider.sendMessage.
 */
package com.cyrazo.android.newmodel;

import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.old.Household;

import android.app.Activity;

import com.cyrazo.android.data.FamilyMessageProvider;
import com.cyrazo.android.data.HouseholdProvider;
import com.cyrazo.android.util.CalendarNotificationMessage;
import com.cyrazo.android.util.CoziJavascriptInterface;
import com.cyrazo.android.util.PreferencesUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class FamilyMessage extends Model {

    private String mId;
    private String mText;
    private String mOriginatingFeature;
    private String mSenderId;
    private List<String> mRecipientIds = new ArrayList<String>();

    public static final String CALENDAR_CHANGE_NOTIFICATION_ORIGINATING_FEATURE = "CalendarChangeNotification";

    /**
     * JsonIgnore(false) overrides any ignore inherited for getId, so the id is written as "id".
     */
    @Override
    @JsonIgnore(false)
    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("id")
    public void setId(String id) {
        mId = id;
    }

    @JsonProperty("text")
    public void setText(String text) {
        mText = text;
    }

    @JsonProperty("text")
    public String getText() {
        return mText;
    }

    @JsonProperty("originatingFeature")
    public void setOriginatingFeature(String feature) {
        mOriginatingFeature = feature;
    }

    @JsonProperty("originatingFeature")
    public String getOriginatingFeature() {
        return mOriginatingFeature;
    }

    @JsonProperty("senderId")
    public void setSenderId(String senderId) {
        mSenderId = senderId;
    }

    @JsonProperty("senderId")
    public String getSenderId() {
        return mSenderId;
    }

    /**
     * A null array leaves the current recipients untouched. Otherwise the list is replaced by the
     * array's ids, in order.
     */
    @JsonProperty("recipientIds")
    public void setRecipients(String[] recipients) {
        if (recipients != null) {
            mRecipientIds.clear();
            for (int i = 0; i < recipients.length; i++) {
                mRecipientIds.add(recipients[i]);
            }
        }
    }

    @JsonProperty("recipientIds")
    public List<String> getRecipients() {
        // Returns the backing list itself, so changes a caller makes to it alter the message.
        return mRecipientIds;
    }

    @JsonIgnore
    public boolean hasRecipient(HouseholdMember member) {
        boolean found = false;
        if (member != null) {
            for (String id: mRecipientIds) {
                if (id.equals(member.getId())) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    @JsonIgnore
    public void addRecipient(HouseholdMember member) {
        mRecipientIds.add(member.getId());
    }

    public static void sendChangeNotificationFamilyMessage( Activity activity,
            CalendarItem originalCalendarItem,
            CalendarItem newCalendarItem,
            List<com.cyrazo.data.model.HouseholdMember> notifyees,
            boolean goingForward) {
        // Null notifyees skips the whole flow. An empty list is widened to the default recipients
        // in onResult.
        if (notifyees != null) {
            Household household = HouseholdProvider.getInstance(activity).getHousehold();

            CalendarNotificationMessage message = new CalendarNotificationMessage(activity, new CompleteChangeNotification(activity, notifyees));
            // The callback is handed to the notification builder, and the message is built only
            // when its onResult is called.
            message.generateMessageNew(activity, household, originalCalendarItem, newCalendarItem, goingForward);
        }
    }

    public static class CompleteChangeNotification implements CoziJavascriptInterface.OnResult {
        private Activity mActivity = null;
        private List<com.cyrazo.data.model.HouseholdMember> mNotifyees = null;

        public CompleteChangeNotification(Activity activity, List<com.cyrazo.data.model.HouseholdMember> notifyees) {
            mActivity = activity;
            mNotifyees = notifyees;
        }

        @Override
        public void onResult(String result) {
            FamilyMessage familyMessage = new FamilyMessage();
            familyMessage.setText(result);
            familyMessage.setOriginatingFeature(CALENDAR_CHANGE_NOTIFICATION_ORIGINATING_FEATURE);
            // Each notification gets a fresh UUID string as its id.
            familyMessage.setId(UUID_GENERATOR.getUUID().toString());

            String senderId = PreferencesUtils.getString(mActivity, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
            if (senderId != null) {
                familyMessage.setSenderId(senderId);
            }

            Household household = HouseholdProvider.getInstance(mActivity).getHousehold();
            List<com.cyrazo.data.model.HouseholdMember> targetMembers = mNotifyees;
            // An empty list, or one containing the household's all-members entry, falls back to
            // the default recipients. For example, notifyees of just the all-members entry yields
            // every default recipient, not that entry itself.
            if (mNotifyees.isEmpty() || mNotifyees.contains(household.getAllHouseholdMember())) {
                targetMembers = household.getDefaultMessageRecipients(mActivity, false);
            }
            // No dedup happens here, so duplicates in notifyees become duplicate recipient ids.
            for (com.cyrazo.data.model.HouseholdMember reachableMember : targetMembers) {
                familyMessage.addRecipient(reachableMember);
            }
            FamilyMessageProvider.getInstance(mActivity).sendMessage(familyMessage);
        }
    }
}

/*
 * Holds the local record for one cached resource: its id, data type, change type and local change
 * time, the resource JSON plus an optional change JSON, parent and secondary ids, a sort key, and
 * an error status, message and status code. The stored JSON is parsed lazily into either the old
 * or the new Model class, and the result is memoized per instance. The change JSON, by contrast,
 * is parsed again on every request. The nested CoziDataType enum gives each kind of resource a
 * broadcast action string and an update action string.
 */
package com.cyrazo.android.cache;

import com.cyrazo.android.data.model.JsonUtils;
import com.cyrazo.android.data.model.Model;
import com.cyrazo.android.data.newmodel.CalendarBatchUpdateDetails;
import com.cyrazo.android.util.StringUtils;

public class ResourceState {
    /**
     * Package-private like every field here, so same-package code may bypass the accessors.
     */
    String mId;
    CoziDataType mDataType;
    /**
     * Stays null, not NONE, until setChangeType is called, because the constructor assigns only
     * the id.
     */
    ChangeType mChangeType;
    /**
     * Zero until setTimeLastLocalChange is called; the value is stored exactly as callers pass it.
     */
    long mLastLocalChange;
    /**
     * Source text for both lazily parsed models; getOldModel and getModel parse it only while
     * their own cache field is still null.
     */
    String mJson;
    /**
     * Optional second payload, read only by getCalendarBatchUpdateDetails and toString; it has a
     * setter but no getter.
     */
    String mChangeJson;
    String mParentId;
    String mSecondaryId;
    long mSort;
    /**
     * mErrorStatus, mErrorMsg and mStatusCode have getters but no setters in this class, so only
     * direct assignment from the same package can change them; until then they read as null, null
     * and 0.
     */
    ErrorStatus mErrorStatus;
    String mErrorMsg;
    int mStatusCode;
    /**
     * Memo for getOldModel; null means nothing is cached, which makes the next call parse mJson
     * again.
     */
    Model mOldModel = null;
    /**
     * Separate memo for getModel, independent of mOldModel, so the same JSON can be held parsed as
     * both model types at once.
     */
    com.cyrazo.android.data.newmodel.Model mNewModel = null;

    /**
     * NONE is a real value, distinct from the null that a freshly constructed instance reports.
     */
    public enum ChangeType {
        NONE,
        CREATE,
        UPDATE,
        DELETE,
    }

    public enum ErrorStatus {
        SUCCESS,
        USER_NOTIFIED,
        RETRY,
        FAILED,
    }

    /**
     * Only the id is assigned; every other field keeps its Java default, e.g. for new
     * ResourceState("x") getSort() returns 0 and getDataType() returns null.
     */
    public ResourceState(String id) {
        mId = id;
    }

    public long getTimeLastLocalChange() {
        return mLastLocalChange;
    }

    public void setTimeLastLocalChange(long timeLastLocalChange) {
        this.mLastLocalChange = timeLastLocalChange;
    }

    public ChangeType getChangeType() {
        return mChangeType;
    }

    public void setChangeType(ChangeType changeType) {
        this.mChangeType = changeType;
    }

    /**
     * Returns null when the change JSON is null or empty, e.g. for a record whose change JSON was
     * never set. Otherwise it parses mChangeJson on each call; unlike the model getters, nothing
     * is stored, so every call parses again.
     */
    public CalendarBatchUpdateDetails getCalendarBatchUpdateDetails() {
        if (!StringUtils.isNullOrEmpty(mChangeJson)) {
            return com.cyrazo.android.data.newmodel.Model.parseObject(mChangeJson, CalendarBatchUpdateDetails.class);
        }

        return null;
    }

    public void setChangeJson(String jsonChangeData) {
        this.mChangeJson = jsonChangeData;
    }

    public CoziDataType getDataType() {
        return mDataType;
    }

    public void setDataType(CoziDataType dataType) {
        this.mDataType = dataType;
    }

    public String getId() {
        return mId;
    }

    /**
     * Changes only the id; the JSON and any cached model are left as they are.
     */
    public void setId(String id) {
        mId = id;
    }

    public String getParentId() {
        return mParentId;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public String getJson() {
        return mJson;
    }

    /**
     * Does not reset mOldModel or mNewModel, so a model already parsed by getOldModel or getModel
     * keeps reflecting the earlier JSON.
     */
    public void setJson(String json) {
        mJson = json;
    }

    public long getSort() {
        return mSort;
    }

    public void setSort(long sort) {
        mSort = sort;
    }

    public ErrorStatus getErrorStatus() {
        return mErrorStatus;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setSecondaryId(String id) {
        mSecondaryId = id;
    }

    public String getSecondaryId() {
        return mSecondaryId;
    }

    /**
     * Multi-line dump of every field except the cached models; mChangeJson is read directly
     * because it has no getter, and null fields print as the text null through string
     * concatenation.
     */
    @Override
    public String toString() {
        return "----- Begin ResourceState -----\n" +
                "ID: " + getId() + "\n" +
                "ChangeType: " + getChangeType() + "\n" +
                "DataType: " + getDataType() + "\n" +
                "Json: " + getJson() + "\n" +
                "Change Json: " + mChangeJson + "\n" +
                "ParentId: " + getParentId() + "\n" +
                "Sort: " + getSort() + "\n" +
                "StatusCode: " + getStatusCode() + "\n" +
                "TimeLastLocalChange: " + getTimeLastLocalChange() + "\n" +
                "ErrorStatus: " + getErrorStatus() + "\n" +
                "ErrorMsg: " + getErrorMsg() + "\n" +
                "SecondaryId: " + getSecondaryId() + "\n" +
                "----- End ResourceState -----\n";

    }
    /**
     * Each constant must override both abstract methods, so adding a type forces choosing both of
     * its actions. The strings are not unique per constant: several types share one action, so an
     * action alone cannot tell which type produced it.
     */
    public enum CoziDataType {
        /**
         * The four calendar-related types (CALENDAR_ITEM, CALENDAR_DAY, BIRTHDAY_ITEM,
         * BIRTHDAYS_DAY) all return the same appointment broadcast action and the same calendar
         * update action.
         */
        CALENDAR_ITEM {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.APPOINTMENT_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_CALENDAR";
            }
        },
        CALENDAR_DAY {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.APPOINTMENT_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_CALENDAR";
            }
        },
        BIRTHDAY_ITEM {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.APPOINTMENT_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_CALENDAR";
            }
        },
        BIRTHDAYS_DAY {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.APPOINTMENT_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_CALENDAR";
            }
        },
        /**
         * The three shopping types share one update action; SHOPPING_LIST_ITEM alone has its own
         * item broadcast, while the list and order types share the lists broadcast.
         */
        SHOPPING_LIST {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.SHOPPING_LISTS_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_SHOPPING_LISTS";
            }
        },
        SHOPPING_LIST_ITEM {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.SHOPPING_LIST_ITEM_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_SHOPPING_LISTS";
            }
        },
        SHOPPING_LISTS_ORDER {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.SHOPPING_LISTS_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_SHOPPING_LISTS";
            }
        },
        TODO_LIST {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.TODO_LISTS_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_TODO_LISTS";
            }
        },
        TODO_LIST_ITEM {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.TODO_LIST_ITEM_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_TODO_LISTS";
            }
        },
        TODO_LISTS_ORDER {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.TODO_LISTS_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_TODO_LISTS";
            }
        },
        PHOTO {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.PHOTO_UPLOADED";
            }

            // Returns null, as UPLOADED_RECIPE_PHOTO also does, so any caller of getUpdateAction
            // must handle a null result for these two types.
            @Override
            public String getUpdateAction() {
                return null;
            }
        },
        UPLOADED_RECIPE_PHOTO {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.RECIPE_PHOTO_UPLOADED";
            }

            @Override
            public String getUpdateAction() {
                return null;
            }
        },
        PHONE_SETTINGS {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.PHONE_SETTINGS_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_PHONE_SETTINGS";
            }
        },
        CARRIER_INFORMATION {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.CARRIER_INFORMATION_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_CARRIER_INFORMATION";
            }
        },
        CLIENT_STATUS {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.CLIENT_STATUS_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_CLIENT_STATUS";
            }
        },
        /**
         * SUBSCRIPTION and SUBSCRIPTION_EVENT share a broadcast action but return different update
         * actions.
         */
        SUBSCRIPTION {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.SUBSCRIPTION_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_SUBSCRIPTION";
            }
        },
        SUBSCRIPTION_EVENT {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.SUBSCRIPTION_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_SUBSCRIPTION_EVENT";
            }
        },
        SUBSCRIPTION_OFFERING {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.SUBSCRIPTION_OFFERING_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_SUBSCRIPTION_OFFERING";
            }
        },
        SIGN_UP {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.SIGNUP_COMPLETED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.DO_SIGNUP";
            }
        },
        FAMILY_MESSAGE {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.MESSAGES_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_MESSAGES";
            }
        },
        DEVICE_NOTIFICATION_SETTINGS {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.DEVICE_NOTIFICATION_SETTINGS_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_DEVICE_NOTIFICATION_SETTINGS";
            }
        },
        PENDING_REMINDERS {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.PENDING_REMINDERS_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.UPDATE_PENDING_REMINDERS";
            }
        },
        EXTERNAL_CALENDAR {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.EXTERNAL_CALENDARS_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_EXTERNAL_CALENDARS";
            }
        },
        EXTERNAL_AUTH {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.EXTERNAL_AUTHS_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_EXTERNAL_AUTHS";
            }
        },
        RECIPE_URL {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.RECIPE_URL_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_RECIPE_URL";
            }
        },
        /**
         * RECIPE, MENU, CURATED_RECIPE and CURATED_MENU return identical broadcast and update
         * actions, so receivers cannot tell them apart by action.
         */
        RECIPE {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.RECIPES_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_RECIPES";
            }
        },
        MENU {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.RECIPES_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_RECIPES";
            }
        },
        CURATED_RECIPE {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.RECIPES_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_RECIPES";
            }
        },
        CURATED_MENU {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.RECIPES_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_RECIPES";
            }
        },
        CLIENT_CONFIGURATION {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.CLIENT_CONFIGURATION_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_CLIENT_CONFIGURATION";
            }
        },
        THEMES {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.THEMES_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_THEMES";
            }
        },
        DINNER_TONIGHT {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.DINNER_TONIGHT_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_DINNER_TONIGHT";
            }
        },
        AGENDA_EMAIL_SETTINGS {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.ACTION_AGENDA_EMAIL_SETTINGS_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_AGENDA_EMAIL_SETTINGS";
            }
        },

        ACCOUNT_INFO {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.ACCOUNT_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_ACCOUNT";
            }
        },
        ACCOUNT_PERSON {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.c_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_UPDATE_ACCOUNT_PERSONS";
            }
        },
        SUBSCRIBE_ICAL {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.ACTION_SUBSCRIBE_ICAL_GET_UPDATED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.action.ACTION_UPDATE_SUBSCRIBE_ICAL_GET";
            }
        },
        SMART_ADD {
            @Override
            public String getBroadcastAction() {
                return "com.cyrazo.android.actions.ACTION_CALENDAR_PARSER_SUBMITTED";
            }

            @Override
            public String getUpdateAction() {
                return "com.cyrazo.android.actions.ACTION_SUBMIT_CALENDAR_PARSER";
            }
        };

        /**
         * Every constant returns a non-null broadcast action; getUpdateAction is null only for
         * PHOTO and UPLOADED_RECIPE_PHOTO.
         */
        public abstract String getBroadcastAction();
        public abstract String getUpdateAction();
    }

    /**
     * Parses mJson with JsonUtils on the first call and memoizes the result; later calls skip
     * parsing and cast the cached object to whatever class is passed, so every caller must ask for
     * the same class. For example, after getOldModel(A.class), a call with an unrelated B.class
     * still returns the A object, and the unchecked cast fails only where the caller uses it as a
     * B.
     */
    public <T extends Model> T getOldModel(Class<T> clazz) {
        if (mOldModel == null) {
            mOldModel = JsonUtils.jsonStringToModel(getJson(), clazz);
        }
        return (T) mOldModel;
    }

    /**
     * Same memoization as getOldModel, but it parses through the new Model's parseObject into its
     * own cache; the class passed on the first call that yields a non-null result fixes the type
     * returned from then on.
     */
    public <T extends com.cyrazo.android.data.newmodel.Model> T getModel(Class<T> clazz) {
        if (mNewModel == null) {
            mNewModel = com.cyrazo.android.data.newmodel.Model.parseObject(getJson(), clazz);
        }
        return (T) mNewModel;
    }
}

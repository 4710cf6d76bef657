/*
 * ResourceState is a mutable record for one cached resource: its id, optional secondary and parent
 * ids, its JSON body, a sort key, the kind of pending local change with its own change JSON and
 * timestamp, and error details. getOldModel and getModel parse the JSON body on first call and
 * keep the result, while getCalendarBatchUpdateDetails parses the change JSON on every call. The
 * error status, message and status code have getters only; their fields are package-private, so
 * classes in the same package assign them directly. CoziDataType gives each kind of data a pair of
 * action strings, one for broadcasting and one for requesting an update.
 */
package com.cyrazo.androidfree.cache;

import com.cyrazo.androidfree.model.JsonUtils;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.newmodel.CalendarBatchUpdateDetails;
import com.cyrazo.androidfree.util.StringUtils;

public class ResourceState {
	/**
	 * Kind of local change recorded for the resource. The field starts as null, not NONE, until
	 * setChangeType is called.
	 */
	public enum ChangeType {
		NONE, CREATE, UPDATE, DELETE
	}

	/**
	 * Outcome of the last attempt on this resource. No setter exists here, so mErrorStatus stays
	 * null unless code in this package writes the field.
	 */
	public enum ErrorStatus {
		SUCCESS, USER_NOTIFIED, RETRY, FAILED
	}

	/**
	 * Stays 0 until setTimeLastLocalChange is called; this class never updates it on its own.
	 */
	long mLastLocalChange;
	ChangeType mChangeType;
	/**
	 * Payload kept apart from mJson. Only getCalendarBatchUpdateDetails parses it, and toString
	 * reads the field directly because no getter exists.
	 */
	String mChangeJson;
	CoziDataType mDataType;
	String mId;
	String mSecondaryId;
	String mParentId;
	String mJson;
	/**
	 * Defaults to 0, so a resource whose sort was never set orders as 0 in any comparison of
	 * getSort values.
	 */
	long mSort;
	ErrorStatus mErrorStatus;
	String mErrorMsg;
	/**
	 * Defaults to 0 when no status was ever stored.
	 */
	int mStatusCode;
	/**
	 * Cache filled by the first getOldModel call. setJson does not clear it, so a later call keeps
	 * returning the object parsed from the earlier JSON.
	 */
	Model mOldModel = null;
	/**
	 * Cache filled by the first getModel call. Like mOldModel, it is not reset by setJson, and it
	 * is independent of mOldModel, so the same JSON may be parsed once by each accessor.
	 */
	com.cyrazo.androidfree.newmodel.Model mNewModel = null;

	/**
	 * Only the id is set; every other field keeps its Java default (null, 0 or null enum) until a
	 * setter runs.
	 */
	public ResourceState(String id) {
		mId = id;
	}

	public long getTimeLastLocalChange() {
		return mLastLocalChange;
	}

	public void setTimeLastLocalChange(long lastLocalChange) {
		mLastLocalChange = lastLocalChange;
	}

	public ChangeType getChangeType() {
		return mChangeType;
	}

	public void setChangeType(ChangeType changeType) {
		mChangeType = changeType;
	}

	/**
	 * Parses mChangeJson anew on each call with no caching. A null or empty change JSON yields
	 * null without calling the parser, so callers must handle a null result.
	 */
	public CalendarBatchUpdateDetails getCalendarBatchUpdateDetails() {
		CalendarBatchUpdateDetails ret = null;
		if (!StringUtils.isNullOrEmpty(mChangeJson)) {
			ret = com.cyrazo.androidfree.newmodel.Model.parseObject(mChangeJson, CalendarBatchUpdateDetails.class);
		}
		return ret;
	}

	/**
	 * Has no effect on the model caches, since they are built from mJson, not from this value.
	 */
	public void setChangeJson(String changeJson) {
		mChangeJson = changeJson;
	}

	public CoziDataType getDataType() {
		return mDataType;
	}

	public void setDataType(CoziDataType dataType) {
		mDataType = dataType;
	}

	public String getId() {
		return mId;
	}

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
	 * Replaces the stored body only. If getOldModel or getModel has already run, their cached
	 * objects still reflect the previous JSON.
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

	public void setSecondaryId(String newSecondaryId) {
		mSecondaryId = newSecondaryId;
	}

	public String getSecondaryId() {
		return mSecondaryId;
	}

	@Override
	public String toString() {
		// Builds one "Label: value" line per field, each ending in a newline, between begin and
		// end markers. Null fields print as "null", and the two cached models are not included.
		StringBuilder sb = new StringBuilder();
		sb.append("----- Begin ResourceState -----\n");
		sb.append("ID: " + getId() + "\n");
		sb.append("ChangeType: " + getChangeType() + "\n");
		sb.append("DataType: " + getDataType() + "\n");
		sb.append("Json: " + getJson() + "\n");
		sb.append("Change Json: " + mChangeJson + "\n");
		sb.append("ParentId: " + getParentId() + "\n");
		sb.append("Sort: " + getSort() + "\n");
		sb.append("StatusCode: " + getStatusCode() + "\n");
		sb.append("TimeLastLocalChange: " + getTimeLastLocalChange() + "\n");
		sb.append("ErrorStatus: " + getErrorStatus() + "\n");
		sb.append("ErrorMsg: " + getErrorMsg() + "\n");
		sb.append("SecondaryId: " + getSecondaryId() + "\n");
		sb.append("----- End ResourceState -----\n");

		return sb.toString();
	}

	/**
	 * Returns the model object from the JSON
	 * 
	 * @param model
	 *            model class
	 * @return the Model object as the class parameter type
	 */
	public <T extends Model> T getOldModel(Class<T> model) {

		// The class argument is used only when the cache is empty. For example, after a first call
		// with class A, a call with class B returns the cached A object, and the unchecked cast
		// then fails with ClassCastException where the caller assigns it to B.
		if (mOldModel == null) {
			mOldModel = JsonUtils.jsonStringToModel(getJson(), model);
		}

		return (T) mOldModel;
	}
	
	/**
	 * Works like getOldModel but uses the newmodel parser and its own cache. After the first call,
	 * the class argument is ignored and the cast is unchecked.
	 */
	public <T extends com.cyrazo.androidfree.newmodel.Model> T getModel(Class<T> model) {
		if (mNewModel == null) {
			mNewModel = com.cyrazo.androidfree.newmodel.Model.parseObject(getJson(), model);
		}

		return (T) mNewModel;
	}

	/**
	 * Each constant overrides both abstract methods with fixed strings. Several constants share
	 * strings: CALENDAR_ITEM, CALENDAR_DAY, BIRTHDAY_ITEM and BIRTHDAYS_DAY all return
	 * APPOINTMENT_UPDATED and UPDATE_CALENDAR, so a receiver matching on the action alone cannot
	 * tell them apart.
	 */
	public enum CoziDataType {
		HOUSEHOLD {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.HOUSEHOLD_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_HOUSEHOLD";
			}
		},
		CALENDAR_ITEM {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.APPOINTMENT_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_CALENDAR";
			}
		},
		CALENDAR_DAY {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.APPOINTMENT_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_CALENDAR";
			}
		},
		BIRTHDAY_ITEM {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.APPOINTMENT_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_CALENDAR";
			}
		},
		BIRTHDAYS_DAY {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.APPOINTMENT_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_CALENDAR";
			}
		},
		SHOPPING_LIST {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.SHOPPING_LISTS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_SHOPPING_LISTS";
			}
		},
		/**
		 * Has its own broadcast action but shares the shopping-list update action, so an item
		 * change and a list change trigger the same update request.
		 */
		SHOPPING_LIST_ITEM {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.SHOPPING_LIST_ITEM_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_SHOPPING_LISTS";
			}
		},
		/**
		 * Returns the same two strings as SHOPPING_LIST, so an order change is announced exactly
		 * like a list change.
		 */
		SHOPPING_LISTS_ORDER {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.SHOPPING_LISTS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_SHOPPING_LISTS";
			}
		},
		TODO_LIST {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.TODO_LISTS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_TODO_LISTS";
			}
		},
		/**
		 * Mirrors SHOPPING_LIST_ITEM: a distinct broadcast action with the shared to-do list
		 * update action.
		 */
		TODO_LIST_ITEM {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.TODO_LIST_ITEM_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_TODO_LISTS";
			}
		},
		TODO_LISTS_ORDER {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.TODO_LISTS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_TODO_LISTS";
			}
		},
		JOURNAL_POST {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.JOURNAL_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_JOURNAL";
			}
		},
		JOURNAL_SETTINGS {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.JOURNAL_SETTINGS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_JOURNAL_SETTINGS";
			}
		},
		PHOTO {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.PHOTO_UPLOADED";
			}

			@Override
			public String getUpdateAction() {
				// PHOTO is the only constant whose update action is null, so callers that build an
				// intent or request from getUpdateAction must check for null first.
				return null;
			}
		},
		PHONE_SETTINGS {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.PHONE_SETTINGS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_PHONE_SETTINGS";
			}
		},
		CARRIER_INFORMATION {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.CARRIER_INFORMATION_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_CARRIER_INFORMATION";
			}
		},
		CLIENT_STATUS {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.CLIENT_STATUS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_CLIENT_STATUS";
			}
		},
		SUBSCRIPTION {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.SUBSCRIPTION_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_SUBSCRIPTION";
			}
		},
		/**
		 * Shares the broadcast action with SUBSCRIPTION but has its own update action, so the two
		 * differ only in the update direction.
		 */
		SUBSCRIPTION_EVENT {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.SUBSCRIPTION_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_SUBSCRIPTION_EVENT";
			}
		},
		SUBSCRIPTION_OFFERING {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.SUBSCRIPTION_OFFERING_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_SUBSCRIPTION_OFFERING";
			}
		},
		SIGN_UP {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.SIGNUP_COMPLETED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.DO_SIGNUP";
			}
		},
		
		FAMILY_MESSAGE{
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.MESSAGES_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.ACTION_UPDATE_MESSAGES";
			}
		},
		
		DEVICE_NOTIFICATION_SETTINGS {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.DEVICE_NOTIFICATION_SETTINGS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_DEVICE_NOTIFICATION_SETTINGS";
			}
		},
		
		PENDING_REMINDERS {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.PENDING_REMINDERS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_PENDING_REMINDERS";
			}
		},
		
		/**
		 * CONTACT, CONTACT_CATEGORY and CONTACT_LOCAL_PHOTO return identical pairs, so one
		 * contacts broadcast and one update action cover all three.
		 */
		CONTACT {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.CONTACTS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_CONTACTS";
			}
		},
		
		CONTACT_CATEGORY {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.CONTACTS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_CONTACTS";
			}
		},
		
		CONTACT_LOCAL_PHOTO {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.CONTACTS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.UPDATE_CONTACTS";
			}
		},
		
		EXTERNAL_CALENDAR {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.EXTERNAL_CALENDARS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.ACTION_UPDATE_EXTERNAL_CALENDARS";
			}
		},
		EXTERNAL_AUTH {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.EXTERNAL_AUTHS_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.ACTION_UPDATE_EXTERNAL_AUTHS";
			}
		},
		
		/**
		 * RECIPE and CURATED_RECIPE return identical pairs and cannot be told apart by their
		 * action strings.
		 */
		RECIPE {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.RECIPES_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.ACTION_UPDATE_RECIPES";
			}
		},
		
		CURATED_RECIPE {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.RECIPES_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.ACTION_UPDATE_RECIPES";
			}
		},
		CLIENT_CONFIGURATION {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.CLIENT_CONFIGURATION_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.ACTION_UPDATE_CLIENT_CONFIGURATION";
			}
		},
		
		THEMES {
			@Override
			public String getBroadcastAction() {
				return "com.cyrazo.androidfree.actions.THEMES_UPDATED";
			}

			@Override
			public String getUpdateAction() {
				return "com.cyrazo.androidfree.actions.ACTION_UPDATE_THEMES";
			}
		};
		/**
		 * Declared abstract, so every constant added later must supply both strings or the enum
		 * will not compile.
		 */
		public abstract String getBroadcastAction();

		public abstract String getUpdateAction();
	}
}

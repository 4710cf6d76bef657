/*
 * Reads the device address book through ContactsContract and stores the contacts as CONTACT
 * entries in TransactionCache, and also serves cached contacts and categories back to callers. An
 * import runs getContactList(true), which builds bare Contact objects from name and organization
 * rows. The caller then passes that list to putContactList, which takes 25 contacts at a time. For
 * each batch it runs one query for all the remaining details, merges each contact with any cached
 * entry that has the same local id, and writes the result. createContact, updateContact and
 * deleteContact queue a single cache change and then call processLocalChanges. The singleton also
 * keeps a running import count that callers read and reset.
 */
package com.cyrazo.androidfree.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.ResourceState.ChangeType;
import com.cyrazo.androidfree.cache.ResourceState.CoziDataType;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.newmodel.Contact;
import com.cyrazo.androidfree.newmodel.ContactCategory;
import com.cyrazo.androidfree.newmodel.ContactLocalPhoto;
import com.cyrazo.androidfree.newmodel.Model;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsProvider extends DataProvider
{
    /**
     * Tag passed to LogUtils when a cursor read fails.
     */
    private static final String LOG_TAG = "ContactsProvider";
    /**
     * Shared instance that getInstance creates on first use and setInstance can replace.
     */
    private static ContactsProvider sInstance = null;

    /**
     * Creates the provider on the first call only, so only the first caller's context is ever
     * used; later calls return the same object whatever context they pass.
     */
    public static ContactsProvider getInstance(final Context context)
    {
        if (sInstance == null)
        {
            sInstance = new ContactsProvider(context);
        }
        return sInstance;
    }

    /**
     * Private so that instances come only from getInstance; the context goes to DataProvider,
     * which exposes it as mContext.
     */
    private ContactsProvider(final Context context)
    {
        super(context);
    }

    /**
     * Replaces the instance that getInstance returns; passing null makes the next getInstance call
     * build a new provider from its context.
     */
    public static void setInstance(final ContactsProvider instance)
    {
        sInstance = instance;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //basic original contact query params
    private static final String[] NAME_CONTACT_QUERY_PARAMS_AMAZON = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
    /**
     * Matches StructuredName rows where at least one of given name (DATA2), middle name (DATA5) or
     * family name (DATA3) is present. The BASE form, with the one-argument AMAZON parameter array,
     * is used when ActivityUtils.isKindleFire() is true.
     */
    private static final String NAME_CONTACTS_QUERY_BASE = ContactsContract.Data.MIMETYPE + " = ? AND " +
            "(" +
            ContactsContract.Data.DATA2 + " IS NOT NULL OR " +
            ContactsContract.Data.DATA5 + " IS NOT NULL OR " +
            ContactsContract.Data.DATA3 + " IS NOT NULL" +
            ")";
    /**
     * Adds the IN_VISIBLE_GROUP filter, so the parameter array for this form needs a second value.
     */
    private static final String NAME_CONTACTS_QUERY = NAME_CONTACTS_QUERY_BASE +
            " AND " + ContactsContract.Data.IN_VISIBLE_GROUP + " = ?";
    /**
     * Binds the mimetype to the first placeholder and "1" to IN_VISIBLE_GROUP; the order must
     * match the placeholders in NAME_CONTACTS_QUERY.
     */
    private static final String[] NAME_CONTACT_QUERY_PARAMS = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "1" };
    /**
     * LOOKUP_KEY becomes the contact's local id; the three DATA columns are read by parseLocalRow
     * as first, middle and last name.
     */
    private static final String[] NAME_CONTACT_QUERY_PROJECTION = new String[] { ContactsContract.Data.LOOKUP_KEY,
            ContactsContract.Data.DATA2,
            ContactsContract.Data.DATA5,
            ContactsContract.Data.DATA3 };

    /**
     * Single mimetype argument for ORGANIZATION_CONTACTS_QUERY_BASE, which has only one
     * placeholder.
     */
    private static final String[] ORGANIZATION_CONTACT_QUERY_PARAMS_AMAZON = new String[] { ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
    /**
     * Matches Organization rows with a company name (DATA1).
     */
    private static final String ORGANIZATION_CONTACTS_QUERY_BASE = ContactsContract.Data.MIMETYPE + " = ? AND " +
            ContactsContract.Data.DATA1 + " IS NOT NULL";
    /**
     * Same visibility filter as the name query, adding a second placeholder.
     */
    private static final String ORGANIZATION_CONTACTS_QUERY = ORGANIZATION_CONTACTS_QUERY_BASE +
            " AND " + ContactsContract.Data.IN_VISIBLE_GROUP + " = ?";
    /**
     * Mimetype and "1", in the same order as the placeholders in ORGANIZATION_CONTACTS_QUERY.
     */
    private static final String[] ORGANIZATION_CONTACT_QUERY_PARAMS = new String[] { ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "1" };
    /**
     * parseLocalRow reads DATA1 from this projection as the organization name when it parses
     * company rows.
     */
    private static final String[] ORGANIZATION_CONTACT_QUERY_PROJECTION = new String[] { ContactsContract.Data.LOOKUP_KEY,
            ContactsContract.Data.DATA1};

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //local-optimization contact query params
    private static final int LOCAL_PHOTO_QUERY_PARAM_TO_REPLACE = 1;
    /**
     * Selects Photo rows for one lookup key; the key fills the second placeholder at runtime.
     */
    private static final String LOCAL_PHOTO_CONTACTS_QUERY = ContactsContract.Data.MIMETYPE + " = ? AND " +
            ContactsContract.Data.LOOKUP_KEY + " = ?";
    /**
     * The null slot at index LOCAL_PHOTO_QUERY_PARAM_TO_REPLACE is overwritten with the lookup key
     * on each getLocalPhoto call, so this static array is rewritten in place on every call.
     */
    private static final String[] LOCAL_PHOTO_QUERY_PARAMS = new String[] { ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null};
    /**
     * Only the photo blob column is needed.
     */
    private static final String[] LOCAL_PHOTO_QUERY_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO};

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String FULL_INFO_QUERY = ContactsContract.Data.MIMETYPE + " IN (?,?,?,?,?,?,?) AND " + ContactsContract.Data.LOOKUP_KEY + " IN (";
    /**
     * Closes the LOOKUP_KEY IN list that getFullContactDataBatch opens with a generated run of
     * placeholders.
     */
    private static final String FULL_INFO_QUERY_SUFFIX = ")";
    /**
     * Binds the seven mimetype placeholders at the front of FULL_INFO_QUERY. The count and order
     * must stay in step with the seven question marks in that query, because the lookup keys are
     * appended right after these values.
     */
    private static final List<String> FULL_INFO_QUERY_PARAMS = new LinkedList<String>();
    /**
     * Fills the mimetype list once per class load. Adding a type here needs another placeholder in
     * FULL_INFO_QUERY and a branch in parseFullContactDataRow.
     */
    static
    {
        FULL_INFO_QUERY_PARAMS.add(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        FULL_INFO_QUERY_PARAMS.add(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        FULL_INFO_QUERY_PARAMS.add(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        FULL_INFO_QUERY_PARAMS.add(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
        FULL_INFO_QUERY_PARAMS.add(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
        FULL_INFO_QUERY_PARAMS.add(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        FULL_INFO_QUERY_PARAMS.add(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
    }
    /**
     * Every DATA column that parseFullContactDataRow reads for any of the seven mimetypes must be
     * listed here. A column that is missing gives getColumnIndex -1, and the read helpers then
     * return null or -1.
     */
    private static final String[] FULL_INFO_QUERY_PROJECTION = new String[] { ContactsContract.Data.LOOKUP_KEY,
                                                                             ContactsContract.Data.MIMETYPE,
                                                                             ContactsContract.Data.DATA1,
                                                                             ContactsContract.Data.DATA2,
                                                                             ContactsContract.Data.DATA3,
                                                                             ContactsContract.Data.DATA4,
                                                                             ContactsContract.Data.DATA5,
                                                                             ContactsContract.Data.DATA7,
                                                                             ContactsContract.Data.DATA8,
                                                                             ContactsContract.Data.DATA9,
                                                                             ContactsContract.Data.DATA10 };
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @SuppressLint("NewApi")
    public String getProfileName()
    {
        // Stays null on API levels below 14, where ContactsContract.Profile does not exist, and
        // also when the query yields no cursor or no rows.
        String profileName = null;
        if (Build.VERSION.SDK_INT >= 14)
        {
            String PROFILE_QUERY_PROJECTION[] = new String[] { ContactsContract.Profile.DISPLAY_NAME };
            // Asks only for the display name of the device owner's profile contact.
            Cursor cursor = mContext.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, PROFILE_QUERY_PROJECTION, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    // Only the first profile row is read.
                    profileName = cursor.getString(cursor.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME));
                }

                cursor.close();
            }
        }
        return profileName;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static byte[] getLocalPhoto(final Context context, final ContactLocalPhoto contactLocalPhoto)
    {
        //Take the first non-null photo stored for the contact's lookup key
        byte[] photo = null;
        // Puts this photo's local id into the shared parameter array before the query is built.
        LOCAL_PHOTO_QUERY_PARAMS[LOCAL_PHOTO_QUERY_PARAM_TO_REPLACE] =  contactLocalPhoto.getLocalId();
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                LOCAL_PHOTO_QUERY_PROJECTION,
                LOCAL_PHOTO_CONTACTS_QUERY,
                LOCAL_PHOTO_QUERY_PARAMS,
                null);
        if (cursor != null)
        {
            // The loop reads rows until one has a non-null blob or the rows run out, so a contact
            // with several photo rows returns its first non-empty photo. If no row has one, the
            // result is null.
            if (cursor.moveToFirst())
            {
                do
                {
                    photo = (cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO)));
                } while (photo == null && cursor.moveToNext());
            }

            cursor.close();
        }

        return photo;
    }

    /**
     * Looks up a contact by its cache id in TransactionCache rather than in the device address
     * book. It returns null for a null id or when no resource is stored under that id.
     */
    public Contact getContactById(final String contactId)
    {
        Contact contact = null;
        if (contactId != null)
        {
            TransactionCache cache = TransactionCache.getInstance(mContext);
            ResourceState state = cache.getResource(contactId);
            if (state != null)
            {
                // Deserializes the cached JSON into a Contact.
                contact = state.getModel(Contact.class);
            }
        }
        return contact;
    }

    /**
     * Reads cached contacts through DataProvider.getModelsWithoutDeletes, with CONTACT as both
     * type arguments and false as the flag.
     */
    private List<Contact> getCoziContactList()
    {
        List<Contact> contactList = getModelsWithoutDeletes(CoziDataType.CONTACT, CoziDataType.CONTACT, Contact.class, false);
        return contactList;
    }

    public List<ContactCategory> getContactCategories()
    {
        // Reads categories with CONTACT_CATEGORY as the model type and CONTACT as the second type
        // argument.
        List<ContactCategory> categories = getModelsWithoutDeletes(CoziDataType.CONTACT_CATEGORY, CoziDataType.CONTACT, ContactCategory.class, false);
        return categories;
    }

    /**
     * Adds each item from in to out unless an item with the same JSON serialization is already in
     * out. Equality is therefore by serialized content, not by object identity. For example, two
     * phone details with the same value and label but created separately count as one.
     */
    private <T> void mergeContactsDetailsList(final List<T> out, final List<T> in)
    {
        //If the detail doesn't already exist in the destination, add it.
        Set<String> outObjects = new HashSet<String>();
        // The set is built from out as it was before the merge; items added during the second loop
        // are not added to it.
        for (T object : out)
        {
            outObjects.add(Model.getJSONStringOfObject(object));
        }
        for (T object : in)
        {
            String jsonStringOfObject = Model.getJSONStringOfObject(object);
            if (!outObjects.contains(jsonStringOfObject))
            {
                out.add(object);
            }
        }
    }

    /**
     * Called when a freshly read device contact replaces a cached one. It adopts the cached id and
     * version, so the cache update below overwrites the existing entry instead of creating a
     * second one. The list merges then keep any cached owners, categories and details that the
     * device copy does not contain.
     */
    private void mergeContactData(final Contact newContactData, final Contact existingContactData)
    {
        //Copy all of the owners and categories and details from the existing contact into the new one
        newContactData.setId(existingContactData.getId());
        newContactData.version = existingContactData.version;//preserve the server version
        mergeContactsDetailsList(newContactData.mOwners, existingContactData.mOwners);
        mergeContactsDetailsList(newContactData.mCategories, existingContactData.mCategories);
        mergeContactsDetailsList(newContactData.mDetails.mPhoneNumbers, existingContactData.mDetails.mPhoneNumbers);
        mergeContactsDetailsList(newContactData.mDetails.mEmailAddresses, existingContactData.mDetails.mEmailAddresses);
        mergeContactsDetailsList(newContactData.mDetails.mPostalAddresses, existingContactData.mDetails.mPostalAddresses);
        mergeContactsDetailsList(newContactData.mDetails.mEvents, existingContactData.mDetails.mEvents);
        mergeContactsDetailsList(newContactData.mDetails.mOrganizations, existingContactData.mDetails.mOrganizations);
        mergeContactsDetailsList(newContactData.mDetails.mMembers, existingContactData.mDetails.mMembers);

        //Always take the photo of the existing contact
        newContactData.mDetails.mPhoto = existingContactData.mDetails.mPhoto;
        //Append or take notes
        if (!StringUtils.isNullOrEmpty(existingContactData.mDetails.mNotes))
        {
            // Note rules when the cached note is non-empty: if the new note is empty, or the
            // cached note already contains it, the cached note wins. If the new note contains the
            // cached one, the new note is kept. Otherwise the two are joined, for example cached
            // "a" and new "b" give "a\nb".
            if (StringUtils.isNullOrEmpty(newContactData.mDetails.mNotes))
            {
                newContactData.mDetails.mNotes = existingContactData.mDetails.mNotes;
            }
            else if (existingContactData.mDetails.mNotes.contains(newContactData.mDetails.mNotes))
            {
                newContactData.mDetails.mNotes = existingContactData.mDetails.mNotes;
            }
            else if (!newContactData.mDetails.mNotes.contains(existingContactData.mDetails.mNotes))
            {
                //prepend the existing notes
                newContactData.mDetails.mNotes = existingContactData.mDetails.mNotes + "\n" + newContactData.mDetails.mNotes;
            }
        }
    }

    /**
     * Number of contacts written by saveContactsBatch. putContactList does not reset it, so it
     * keeps growing across imports until resetContactsImportedCount is called.
     */
    private int mContactsImported = 0;
    private void setContactsImported(final int numberImported)
    {
        mContactsImported = numberImported;

    }

    /**
     * Called once for each contact that saveContactsBatch writes.
     */
    private void incrementContactsImported()
    {
        mContactsImported++;
    }

    /**
     * Lets callers read import progress.
     */
    public int getContactsImported()
    {
        return mContactsImported;
    }

    /**
     * Sets the count back to zero before a new import.
     */
    public void resetContactsImportedCount()
    {
        setContactsImported(0);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final int BATCH_SIZE = 25;
    /**
     * Writes every contact in the batch to the cache. A contact matched by local id (secondary id)
     * to a cached CONTACT entry is merged into that entry. It gets a new CREATE entry when there
     * is no match, when the match has another data type, or when the match is marked DELETE.
     * BATCH_SIZE caps each batch at 25, so the full-info query binds at most 7 + 25 = 32
     * arguments.
     */
    private void saveContactsBatch(final Map<String, Contact> contactBatch)
    {
        TransactionCache cache = TransactionCache.getInstance(mContext);

        final Collection<Contact> contacts = contactBatch.values();
        for (Contact contact : contacts)
        {
            // The lookup key serves as the secondary id that ties a cache entry back to its device
            // contact.
            final String localId = contact.getLocalId();
            //get the current resourceState (secondary ID) from the cache
            ResourceState resourceToUse = cache.getResourceBySecondaryId(localId);
            //If our cache already has it, then just update the local details, keeping all Cozi-specific data
            if (resourceToUse != null)
            {
                //If this was a cached contact, then it could be modified or deleted.  Otherwise, we replace it
                if (resourceToUse.getDataType() == CoziDataType.CONTACT)
                {
                    // Change types other than DELETE and NONE fall through unchanged, so a pending
                    // CREATE or UPDATE keeps its type and only its JSON is refreshed below.
                    switch (resourceToUse.getChangeType())
                    {
                        case DELETE:
                            // Dropping the match sends the contact down the create path, which
                            // writes a new CREATE entry instead of reviving the deleted one.
                            resourceToUse = null;//Just handle as create, to override the delete
                            break;

                        case NONE:
                            // The device data may differ from what the server has, so an unchanged
                            // entry is marked for upload.
                            resourceToUse.setChangeType(ChangeType.UPDATE);
                            break;
                    }
                }
                //Otherwise, just override it
                else
                {
                    // An entry of another data type shares this secondary id; a new contact entry
                    // is created for it instead of reusing that one.
                    resourceToUse = null;
                }
            }
            //If by now there's no cached entry, then create it
            if (resourceToUse == null)
            {
                // Uses the contact's own id, which for imported contacts is the random UUID set in
                // parseLocalRow.
                resourceToUse = new ResourceState(contact.getId());
                resourceToUse.setChangeType(ChangeType.CREATE);
                resourceToUse.setDataType(CoziDataType.CONTACT);
                resourceToUse.setSecondaryId(localId);
            }
            //If the cache has a non-deleted version, and we already have a contact, then merge the two
            else
            {
                // Reads the cached version so its ids, version and extra details can be merged
                // into the fresh device data.
                Contact cachedContact = (Contact)Contact.parseObject(resourceToUse.getJson(), Contact.class);
                // After this call the contact carries the cached id, so the photo entry below is
                // keyed by the cached id too.
                mergeContactData(contact, cachedContact);
            }
            // The JSON is written after any merge so the stored copy includes both device and
            // cached data.
            resourceToUse.setJson(contact.getJSONString());
            cache.updateResource(resourceToUse);

            //record the local photo so it can be loaded from local storage later
            if (contact.hasLocalPhoto())
            {
                // The photo entry id is the contact id with "photo" appended. It stores only the
                // contact id and local id, and getLocalPhoto reads the image bytes from the device
                // when they are needed.
                ResourceState photoState = new ResourceState(contact.getId() + "photo");
                photoState.setChangeType(ChangeType.CREATE);
                photoState.setDataType(CoziDataType.CONTACT_LOCAL_PHOTO);
                ContactLocalPhoto localPhoto = new ContactLocalPhoto(contact.getId(), localId);
                photoState.setJson(localPhoto.getJSONString());
                cache.updateResource(photoState);
            }
            // Counts every contact in the batch, whether it was created or merged.
            incrementContactsImported();
        }
    }

    /**
     * Skips empty maps, so the placeholder list built later always has at least one entry.
     */
    private void processBatch(final Map<String, Contact> contactBatch)
    {
        if (contactBatch.size() > 0)
        {
            // Details must be loaded before saving, because saveContactsBatch serializes each
            // contact to JSON at once.
            getFullContactDataBatch(contactBatch);
            saveContactsBatch(contactBatch);
            // Clearing lets putContactList reuse the same map for the next batch.
            contactBatch.clear();
        }
    }

    /**
     * Takes contacts that carry a local id, such as those from getContactList(true), and processes
     * them in batches of up to 25. For example, 60 contacts are handled as 25, 25 and 10.
     */
    public void putContactList(final List<Contact> contactList)
    {
        //Group the contacts by local id into batches, and process each full batch
        Map<String, Contact> contactBatch = new HashMap<String, Contact>();
        for (Contact contact : contactList)
        {
            // Keyed by local id, so a later contact with the same id replaces the earlier one and
            // counts only once toward the batch size.
            contactBatch.put(contact.getLocalId(), contact);
            // The check is for exact equality, which works because the map is cleared each time it
            // reaches 25.
            if (contactBatch.size() == BATCH_SIZE)
            {
                processBatch(contactBatch);
            }
        }
        //Make sure to catch the last partial batch
        processBatch(contactBatch);
        //and save the latest copy of all contacts
        processLocalChanges();
    }

    /**
     * Makes the inherited step public here. putContactList and processContact call it after they
     * queue cache changes.
     */
    @Override
    public void processLocalChanges() {
        super.processLocalChanges();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private String getStringFromCursor(final Cursor cursor, final String field)
    {
        // Returns null when the column is missing from the projection or the read throws; the
        // failure is only logged.
        String value = null;
        try
        {
            value = cursor.getString(cursor.getColumnIndex(field));
        }
        catch (Exception ex)
        {
            // Errors are logged at debug level and never thrown back to the caller.
            LogUtils.d(mContext, LOG_TAG, "getStringFromCursor failed", ex);
        }
        return value;
    }

    private int getIntFromCursor(final Cursor cursor, final String field)
    {
        // -1 is returned on failure. It matches none of the type constants tested below, so a
        // failed type read selects the default branch of each switch.
        int value = -1;
        try
        {
            value = cursor.getInt(cursor.getColumnIndex(field));
        }
        catch (Exception ex)
        {
            LogUtils.d(mContext, LOG_TAG, "getIntFromCursor failed", ex);
        }
        return value;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private <T extends Contact.SortableDetail> void insertInSortOrder(final T contactDetailValue, final List<T> contactDetailValueList)
    {
        // Finds the first element whose sort order is greater than or equal to the new one and
        // inserts in front of it; if there is none, it appends at the end. Among equal orders the
        // newest item goes first. For example, inserting order 2 into [0,2,6] puts it at index 1,
        // giving [0,2new,2,6].
        int i;
        for (i = 0; i < contactDetailValueList.size(); i++)
        {
            if (contactDetailValueList.get(i).getSortOrder() >= contactDetailValue.getSortOrder())
            {
                break;
            }
        }
        contactDetailValueList.add(i, contactDetailValue);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean setCustomDetail(final Contact.ContactDetailValue value, final String cursorValue, final int sortOrder)
    {
        // Sets only the label and sort order; mLabelKey is left as it was. An empty or null label
        // leaves the value untouched and returns false, so a custom-type case can fall through to
        // "other".
        boolean isSet = false;
        if (!StringUtils.isNullOrEmpty(cursorValue))
        {
            value.mLabel = cursorValue;
            value.setSortOrder(sortOrder);
            isSet = true;
        }
        return isSet;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String NO_YEAR_PREFIX = "--";
    /**
     * Applies one Data row to the contact according to its mimetype. Rows for one contact arrive
     * one at a time from getFullContactDataBatch, so list details are inserted in sort order and
     * notes are appended. Value rows with empty DATA1 add nothing. For photo rows the flag is set
     * regardless of DATA1.
     */
    private void parseFullContactDataRow(final Contact contact, final Cursor cursor)
    {
        // The mimetype column is in FULL_INFO_QUERY_PROJECTION, so this read normally succeeds. A
        // null mimetype matches no branch and the row is ignored.
        final String mimeType = getStringFromCursor(cursor, ContactsContract.Data.MIMETYPE);
        //Organization
        if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType))
        {
            final String value = getStringFromCursor(cursor, ContactsContract.Data.DATA1);
            if (!StringUtils.isNullOrEmpty(value))
            {
                // With several organization rows, the last non-empty company name replaces any
                // earlier one.
                contact.organizationName = value;
            }
        }

        //Email (ContactDetailValue-type)
        else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType))
        {
            final String value = getStringFromCursor(cursor, ContactsContract.Data.DATA1);
            if (!StringUtils.isNullOrEmpty(value))
            {
                Contact.ContactDetailValue contactDetailValue = new Contact.ContactDetailValue();
                contactDetailValue.mValue = value;
                // DATA2 holds the type and DATA3 the custom label. Resulting email sort orders:
                // home 0, work 1, other 2, and mobile or custom-labelled 3.
                final int type = getIntFromCursor(cursor, ContactsContract.Data.DATA2);
                switch(type)
                {
                    case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_home);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_home);
                        contactDetailValue.setSortOrder(0);
                        break;

                    case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                        // Mobile email uses the local label string with no label key.
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_services_value_mobile), 3);
                        break;

                    case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_work);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_work);
                        contactDetailValue.setSortOrder(1);
                        break;

                    case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                        final String customLabelValue = getStringFromCursor(cursor, ContactsContract.Data.DATA3);
                        // A custom type with a blank DATA3 label falls through to the default
                        // branch and becomes "other".
                        if (setCustomDetail(contactDetailValue, customLabelValue, 3))
                        {
                            break;
                        }
                        //If no custom label was provided, then use other
                    default:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_other);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_other);
                        contactDetailValue.setSortOrder(2);
                        break;
                }
                // Keeps the list ordered by sort order.
                insertInSortOrder(contactDetailValue, contact.mDetails.mEmailAddresses);
            }
        }
        ////////////////////////////////////////////////////////////////////////////////////////////
        //Phone
        else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType))
        {
            final String value = getStringFromCursor(cursor, ContactsContract.Data.DATA1);
            if (!StringUtils.isNullOrEmpty(value))
            {
                Contact.ContactDetailValue contactDetailValue = new Contact.ContactDetailValue();
                contactDetailValue.mValue = value;
                // Phone sort orders: home 0, work 1, mobile 2, work fax 3, home fax 4, pager 5,
                // other or unlabelled custom 6. Every other type gets 7 with a local label and no
                // label key.
                final int type = getIntFromCursor(cursor, ContactsContract.Data.DATA2);
                switch(type)
                {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_local_callback), 7);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_local_car), 7);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_local_company_main), 7);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                        final String customLabelValue = getStringFromCursor(cursor, ContactsContract.Data.DATA3);
                        if (setCustomDetail(contactDetailValue, customLabelValue, 7))
                        {
                            break;
                        }
                        //If no custom label was provided, then use other
                    default:
                        // Reached for unknown types, for a failed type read (-1) and through
                        // fall-through from a blank custom label. The default label sits in the
                        // middle of the switch, but Java still takes it only when no case matches.
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_other);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_other);
                        contactDetailValue.setSortOrder(6);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_home);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_home);
                        contactDetailValue.setSortOrder(0);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_home_fax);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_home_fax);
                        contactDetailValue.setSortOrder(4);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_work_fax);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_work_fax);
                        contactDetailValue.setSortOrder(3);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_local_isdn), 7);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_local_main), 7);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_local_mms), 7);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_mobile);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_mobile);
                        contactDetailValue.setSortOrder(2);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_local_other_fax), 7);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_pager);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_pager);
                        contactDetailValue.setSortOrder(5);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_local_radio), 7);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_local_telex), 7);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_local_tty_tdd), 7);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_work);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_work);
                        contactDetailValue.setSortOrder(1);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_local_work_mobile), 7);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_local_work_pager), 7);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                        setCustomDetail(contactDetailValue, mContext.getString(R.string.label_contacts_local_assistant), 7);
                        break;
                }
                // Within the same sort order, phones read later come first.
                insertInSortOrder(contactDetailValue, contact.mDetails.mPhoneNumbers);
            }
        }
        ////////////////////////////////////////////////////////////////////////////////////////////
        //Events - Birthday & Anniversary
        else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimeType))
        {
            // Event dates are stored as text. Dates that have no year start with "--".
            String value = getStringFromCursor(cursor, ContactsContract.Data.DATA1);
            if (!StringUtils.isNullOrEmpty(value))
            {
                //Handle no-year option format
                if (value.startsWith(NO_YEAR_PREFIX))
                {
                    //Chop off the prefix
                    value = value.substring(NO_YEAR_PREFIX.length());
                }
                // Event sort orders: birthday 0, anniversary 1, other 2, and custom-labelled 3.
                Contact.ContactDetailValue contactDetailValue = new Contact.ContactDetailValue();
                contactDetailValue.mValue = value;
                final int type = getIntFromCursor(cursor, ContactsContract.Data.DATA2);
                switch(type)
                {
                    case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_anniversary);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_anniversary);
                        contactDetailValue.setSortOrder(1);
                        break;

                    case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_birthday);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_birthday);
                        contactDetailValue.setSortOrder(0);
                        break;

                    case ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM:
                        final String customLabelValue = getStringFromCursor(cursor, ContactsContract.Data.DATA3);
                        // A blank custom label falls through to TYPE_OTHER and then to default,
                        // which share the "other" label.
                        if (setCustomDetail(contactDetailValue, customLabelValue, 3))
                        {
                            break;
                        }
                        //If no custom label was entered, then default to other
                    case ContactsContract.CommonDataKinds.Event.TYPE_OTHER:
                    default:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_other);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_other);
                        contactDetailValue.setSortOrder(2);
                        break;
                }
                insertInSortOrder(contactDetailValue, contact.mDetails.mEvents);
            }
        }
        ////////////////////////////////////////////////////////////////////////////////////////////
        //Notes
        else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType))
        {
            String value = getStringFromCursor(cursor, ContactsContract.Data.DATA1);
            if (!StringUtils.isNullOrEmpty(value))
            {
                //append on multiple lines
                if (!StringUtils.isNullOrEmpty(contact.mDetails.mNotes))
                {
                    // Several note rows are joined with newlines in the order the cursor returns
                    // them.
                    value = contact.mDetails.mNotes + "\n" + value;
                }
                contact.mDetails.mNotes = value;
            }
        }
        ////////////////////////////////////////////////////////////////////////////////////////////
        //Photo
        else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mimeType))
        {
            // Only the flag is set here; saveContactsBatch records a photo entry for flagged
            // contacts, and getLocalPhoto loads the image bytes later.
            contact.setHasLocalPhoto(true);
        }
        ////////////////////////////////////////////////////////////////////////////////////////////
        //Postal Address (ContactDetailPostalAddress-type)
        else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType))
        {
            // DATA1 is the formatted address. It only gates the row; the structured fields below
            // supply the values that are stored.
            String value = getStringFromCursor(cursor, ContactsContract.Data.DATA1);
            if (!StringUtils.isNullOrEmpty(value))
            {
                Contact.ContactDetailPostalAddress contactDetailValue = new Contact.ContactDetailPostalAddress();
                // DATA4 is the street.
                value = getStringFromCursor(cursor, ContactsContract.Data.DATA4);
                if (!StringUtils.isNullOrEmpty(value))
                {
                    contactDetailValue.mValue.mStreet1 = value;
                }
                // DATA5 is the PO box, stored as the first street line when no street is present
                // and as the second line otherwise.
                value = getStringFromCursor(cursor, ContactsContract.Data.DATA5);
                if (!StringUtils.isNullOrEmpty(value))
                {
                    if (StringUtils.isNullOrEmpty(contactDetailValue.mValue.mStreet1))
                    {
                        contactDetailValue.mValue.mStreet1 = value;
                    }
                    else
                    {
                        contactDetailValue.mValue.mStreet2 = value;
                    }
                }
                // DATA7, DATA8, DATA9 and DATA10 are city, region, postcode and country; empty
                // values leave the fields unset.
                value = getStringFromCursor(cursor, ContactsContract.Data.DATA7);
                if (!StringUtils.isNullOrEmpty(value))
                {
                    contactDetailValue.mValue.mCity = value;
                }
                value = getStringFromCursor(cursor, ContactsContract.Data.DATA8);
                if (!StringUtils.isNullOrEmpty(value))
                {
                    contactDetailValue.mValue.mState = value;
                }
                value = getStringFromCursor(cursor, ContactsContract.Data.DATA9);
                if (!StringUtils.isNullOrEmpty(value))
                {
                    contactDetailValue.mValue.mPostalCode = value;
                }
                value = getStringFromCursor(cursor, ContactsContract.Data.DATA10);
                if (!StringUtils.isNullOrEmpty(value))
                {
                    contactDetailValue.mValue.mCountry = value;
                }

                // Postal sort orders: home 0, work 1, other 2, and custom-labelled 3.
                final int type = getIntFromCursor(cursor, ContactsContract.Data.DATA2);
                switch(type)
                {
                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_home);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_home);
                        contactDetailValue.setSortOrder(0);
                        break;

                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_work);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_work);
                        contactDetailValue.setSortOrder(1);
                        break;

                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                        final String customLabelValue = getStringFromCursor(cursor, ContactsContract.Data.DATA3);
                        // A blank custom label falls through to the "other" label.
                        if (setCustomDetail(contactDetailValue, customLabelValue, 3))
                        {
                            break;
                        }
                        //If no custom label was provided, then use other
                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
                    default:
                        contactDetailValue.mLabel = mContext.getString(R.string.label_contacts_services_value_other);
                        contactDetailValue.mLabelKey = mContext.getString(R.string.label_contacts_services_key_other);
                        contactDetailValue.setSortOrder(2);
                        break;
                }
                // Keeps addresses ordered home, work, other and then custom.
                insertInSortOrder(contactDetailValue, contact.mDetails.mPostalAddresses);
            }
        }
    }

    /**
     * Builds a comma-separated run of question marks, for example 3 gives "?,?,?". Even 0 or a
     * negative count yields a single "?", but processBatch never calls with an empty batch.
     */
    private String createQueryPlaceholders(final int numPlaceholders)
    {
        StringBuilder placeholders = new StringBuilder("?");
        for (int ii = 1; ii < numPlaceholders; ii++)
        {
            placeholders.append(",?");
        }
        return placeholders.toString();
    }

    /**
     * Loads all remaining detail rows for every contact in the batch with one query and passes
     * each row to the matching contact. The map key must be the same lookup key that the rows
     * report.
     */
    private void getFullContactDataBatch(final Map<String, Contact> contactBatch)
    {
        //Once we have them, then load up the full details for each
        String fullQuery = FULL_INFO_QUERY + createQueryPlaceholders(contactBatch.size()) + FULL_INFO_QUERY_SUFFIX;
        List<String> queryParams = new LinkedList<String>();
        // The seven mimetypes come first so they bind to the IN (?,?,?,?,?,?,?) clause, and the
        // lookup keys follow for the second IN list.
        queryParams.addAll(FULL_INFO_QUERY_PARAMS);
        for (Contact tmp : contactBatch.values())
        {
            // Adds one value per map entry, which matches the placeholder count taken from
            // contactBatch.size().
            queryParams.add(tmp.getLocalId());
        }
        // ContentResolver.query takes selection arguments as a String array.
        String[] queryParamsArray = new String[queryParams.size()];
        queryParams.toArray(queryParamsArray);
        //Now run the actual query
        Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                FULL_INFO_QUERY_PROJECTION,
                fullQuery,
                queryParamsArray,
                null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    // The same contact shows up on many rows, one for each detail.
                    final String localId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                    if (!StringUtils.isNullOrEmpty(localId))
                    {
                        // Rows whose lookup key is not in this batch are skipped.
                        Contact contact = contactBatch.get(localId);
                        if (contact != null)
                        {
                            // Details build up on the Contact object that is stored in the map, so
                            // saveContactsBatch later sees the filled-in objects.
                            parseFullContactDataRow(contact, cursor);
                        }
                    }

                } while (cursor.moveToNext());
            }
            // The cursor is closed once all rows have been applied.
            cursor.close();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private Contact parseLocalRow(final String localId, final Cursor cursor, final boolean parsingNames)
    {
        // Each call makes a new contact with a random UUID, so the same device contact gets a
        // different id on each read; saveContactsBatch swaps in the cached id when it finds a
        // match.
        Contact contact = new Contact();
        contact.setId(Model.UUID_GENERATOR.getUUID().toString());
        if (parsingNames)
        {
            // Name rows may leave some name parts null, because the query only needs one of the
            // three to be present.
            contact.firstName = getStringFromCursor(cursor, ContactsContract.Data.DATA2);
            contact.middleName = getStringFromCursor(cursor, ContactsContract.Data.DATA5);
            contact.lastName = getStringFromCursor(cursor, ContactsContract.Data.DATA3);
            contact.type = Contact.ContactType.PERSON;
        }
        else
        {
            contact.type = Contact.ContactType.COMPANY;
            // Company-only contacts are typed COMPANY and get just the organization name here;
            // getFullContactDataBatch may fill it again later.
            contact.organizationName = getStringFromCursor(cursor, ContactsContract.Data.DATA1);
        }
        // Records the lookup key as this contact's client id.
        contact.clientIds.add(new Contact.ContactClientId(localId));
        return contact;
    }

    /**
     * Adds one contact per new lookup key. The foundContacts set is shared between the name and
     * organization cursors, so a key already seen in either cursor is skipped.
     */
    private void processLocalCursor(final List<Contact> contactList, final HashSet<String> foundContacts, final Cursor cursor, final boolean parsingNames)
    {
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    final String localId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                    // A contact can have several rows, for example one name row for each linked
                    // account. Only the first row with a given key is used.
                    if (!StringUtils.isNullOrEmpty(localId) && !foundContacts.contains(localId))
                    {
                        Contact contact = parseLocalRow(localId, cursor, parsingNames);
                        contactList.add(contact);
                        foundContacts.add(localId);
                    }

                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    /**
     * Builds bare contacts from the device: first those with a name, then the rest that have only
     * a company name. The order matters, because a contact with both kinds of row is already in
     * foundContacts and stays a PERSON.
     */
    private List<Contact> getLocalContactList()
    {
        //Run a cursor looking for contacts with a first, middle or last name
        List<Contact> contactList = new ArrayList<Contact>();
        // Shared by both cursor passes to remove duplicate lookup keys.
        final HashSet<String> foundContacts = new HashSet<String>();
        // When ActivityUtils.isKindleFire() is true, the query drops the visible-group filter and
        // uses the one-argument parameter array.
        Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                NAME_CONTACT_QUERY_PROJECTION,
                ActivityUtils.isKindleFire() ? NAME_CONTACTS_QUERY_BASE : NAME_CONTACTS_QUERY,
                ActivityUtils.isKindleFire() ? NAME_CONTACT_QUERY_PARAMS_AMAZON : NAME_CONTACT_QUERY_PARAMS,
                null);
        // The cursor is closed inside processLocalCursor, so the variable can be reused for the
        // next query.
        processLocalCursor(contactList, foundContacts, cursor, true);
        ////////////////////////////////////////////////////////////////////////////////////////////
        //Run a cursor looking for the company name only
        cursor = mContext.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                ORGANIZATION_CONTACT_QUERY_PROJECTION,
                ActivityUtils.isKindleFire() ? ORGANIZATION_CONTACTS_QUERY_BASE : ORGANIZATION_CONTACTS_QUERY,
                ActivityUtils.isKindleFire() ? ORGANIZATION_CONTACT_QUERY_PARAMS_AMAZON : ORGANIZATION_CONTACT_QUERY_PARAMS,
                null);
        // Second pass, which adds only keys that the name pass did not find.
        processLocalCursor(contactList, foundContacts, cursor, false);
        return contactList;
    }

    /**
     * Picks the source: true reads the device address book, with new ids and no details; false
     * reads contacts already in the cache.
     */
    public List<Contact> getContactList(final boolean useLocalContacts)
    {
        List<Contact> contactList = null;
        if (useLocalContacts)
        {
            // These contacts hold only names or a company; putContactList loads the remaining
            // details.
            contactList = getLocalContactList();
        }
        else
        {
            // Cached contacts are returned as stored, with details from earlier imports or server
            // data.
            contactList = getCoziContactList();
        }
        return contactList;
    }

    /**
     * Delegates to DataProvider.refresh for CONTACT data.
     */
    public void refresh()
    {
        refresh(CoziDataType.CONTACT);
    }


    /**
     * Queues the contact as a CREATE and pushes it through processLocalChanges at once.
     */
    public void createContact(final Contact contact)
    {
        processContact(contact, ChangeType.CREATE);
    }

    /**
     * Queues an UPDATE under the contact's id.
     */
    public void updateContact(final Contact contact)
    {
        processContact(contact, ChangeType.UPDATE);
    }

    /**
     * Queues a DELETE; saveContactsBatch later treats a DELETE entry with the same secondary id as
     * a new create.
     */
    public void deleteContact(final Contact contact)
    {
        processContact(contact, ChangeType.DELETE);
    }

    /**
     * Builds a new cache entry from the contact's id, type and JSON; no secondary id is set on
     * this path. A null contact does nothing and does not trigger processLocalChanges.
     */
    private void processContact(final Contact contact, final ChangeType changeType)
    {
        if (contact != null)
        {
            // The entry is keyed by the contact's id, so it is written under the same key as any
            // cached state for that contact.
            ResourceState resourceState = new ResourceState(contact.getId());
            resourceState.setDataType(CoziDataType.CONTACT);
            resourceState.setChangeType(changeType);
            resourceState.setJson(contact.getJSONString());
            TransactionCache.getInstance(mContext).updateResource(resourceState);
            // Runs right after each single change instead of waiting for a batch.
            processLocalChanges();
        }
    }

    /**
     * Returns errors recorded for all three contact-related types, including local photo entries.
     */
    public List<UpdateError> getFailedContactsUpdates()
    {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        // The same three types are used in clearFailedContactsUpdates, so reading and clearing
        // cover the same errors.
        return cache.getUpdateErrors(new CoziDataType[] { CoziDataType.CONTACT, CoziDataType.CONTACT_CATEGORY, CoziDataType.CONTACT_LOCAL_PHOTO });
    }

    /**
     * Clears the failed status for contact, category and local photo entries.
     */
    public void clearFailedContactsUpdates()
    {
        TransactionCache cache = TransactionCache.getInstance(mContext);
        // Uses the same type list as getFailedContactsUpdates.
        cache.clearFailedErrorStatus(new CoziDataType[] { CoziDataType.CONTACT, CoziDataType.CONTACT_CATEGORY, CoziDataType.CONTACT_LOCAL_PHOTO });
    }
}

/*
 * Reads and writes the device contacts through the app's ContentResolver. search finds the first
 * visible contact whose display name equals the term and returns its raw contact id mapped to its
 * phone numbers, which it gets from getPhoneNumByLookUpUri. addContacts uses that result in one of
 * two ways: it appends only the missing numbers to the existing raw contact, or it inserts a new
 * raw contact with its name and numbers in one batch.
 */
package com.zenlevio.tumour.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.zenlevio.tumour.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactUtils {

    /**
     * 按姓名搜索联系人
     *
     * @param mSearchTerm 被搜索的内容
     * @return Map<String, List<String>> 返回rawid和手机号，未找到时返回null
     */
    public static Map<String, List<String>> search(String mSearchTerm) {

        // A non-null term is passed through the contacts filter URI, but the SELECTION below still
        // requires an exact display-name match.
        Uri mBaseUri;
        if (mSearchTerm == null) {
            mBaseUri = ContactsContract.Contacts.CONTENT_URI;
        } else {
            mBaseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
                    Uri.encode(mSearchTerm));
        }
        final String SORT_ORDER;
        // Newer systems sort by the primary sort key and older ones by display name; the sort
        // column is also included in the projection.
        if (SystemVersionUtils.hasHoneycomb()) {
            SORT_ORDER = ContactsContract.Contacts.SORT_KEY_PRIMARY;
        } else {
            SORT_ORDER = Contacts.DISPLAY_NAME;
        }

        final String[] PROJECTION = {
                Contacts._ID,
                Contacts.NAME_RAW_CONTACT_ID,
                Contacts.LOOKUP_KEY,
                Contacts.DISPLAY_NAME,
                SORT_ORDER,
        };

        // Returns only contacts in visible groups whose display name equals the term exactly.
        final String SELECTION = Contacts.DISPLAY_NAME + "=? AND " + Contacts.IN_VISIBLE_GROUP + "=1";

        Cursor cursor = MyApp.getInstance().getContentResolver().query(mBaseUri,
                PROJECTION, SELECTION, new String[]{mSearchTerm}, SORT_ORDER);
        try {
            // No row gives null. Otherwise only the first row in sort order is used, even when
            // several contacts share the name.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns 0, 1 and 2 follow the projection order: contact id, name raw contact id,
            // then lookup key.
            String rawContactId = cursor.getString(1);
            Uri uri = Contacts.getLookupUri(cursor.getLong(0), cursor.getString(2));
            List<String> phones = getPhoneNumByLookUpUri(uri);
            Map<String, List<String>> map = new HashMap<>();
            // The returned map holds exactly one entry.
            map.put(rawContactId, phones);
            return map;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 根据联系人的lookup uri获取其手机号
     *
     * @param contactLookupUri
     * @return
     */
    public static List<String> getPhoneNumByLookUpUri(Uri contactLookupUri) {
        Uri mContactUri;
        // On older systems the lookup URI is first resolved to a contact URI; newer systems query
        // the lookup URI directly.
        if (SystemVersionUtils.hasHoneycomb()) {
            mContactUri = contactLookupUri;
        } else {
            mContactUri = Contacts.lookupContact(MyApp.getInstance().getContentResolver(), contactLookupUri);
        }
        // Queries the contact's data rows and keeps only phone rows, filtered by MIME type.
        Uri queryUri = Uri.withAppendedPath(mContactUri, Contacts.Data.CONTENT_DIRECTORY);
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.LABEL};
        Cursor cursor = MyApp.getInstance().getContentResolver().query(queryUri, projection, ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'", null, null);
        List<String> phoneNums = new ArrayList<>();
        try {
            // Each matching row adds its number in cursor order. No rows gives an empty list
            // rather than null.
            if (cursor.moveToFirst()) {
                do {
                    String phoneNum = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                    phoneNums.add(phoneNum);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phoneNums;
    }

    /**
     * 往通讯录添加联系人，如果存在，那么只新增电话号码
     *
     * @param name
     * @param phones
     * @return
     */
    public static boolean addContacts(String name, List<String> phones) {
        boolean isNewContact = false;
        String rawContactId = null;
        List<String> phoneNums = null;
        // search returns at most one entry, so this loop picks that raw contact id and its
        // numbers.
        Map<String, List<String>> map = ContactUtils.search(name);
        if (map != null) {
            for (String key : map.keySet()) {
                rawContactId = key;
                phoneNums = map.get(rawContactId);
            }
            // Removes the numbers already stored, which changes the caller's list. If existing is
            // [A, B] and given is [B, C], only C remains. If nothing remains, there is nothing to
            // write and true is returned.
            phones.removeAll(phoneNums);
            if (phones.isEmpty()) {
                return true;
            }
        } else {
            isNewContact = true;
        }
        ContentResolver resolver = MyApp.getInstance().getContentResolver();
        // 创建一个空的ContentProviderOperation集合
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // This is 0 because the list is still empty, and the back references below point to the
        // raw contact insert that is added first.
        int rawContactInsertIndex = operations.size();
        ContentProviderOperation contactOperation = null;
        ContentProviderOperation.Builder nameBuilder = null;
        // A new contact needs a raw contact row plus a name data row whose raw_contact_id is taken
        // from the result of operation 0.
        if (isNewContact) {
            // 插入raw_contacts表的操作数据
            contactOperation = ContentProviderOperation.newInsert(
                    ContactsContract.RawContacts.CONTENT_URI)
                    .withValue("account_name", null).build();
            // 插入的raw_contact_id依赖于前面插入raw_contacts的操作
            // 向data表插入姓名数据
            nameBuilder = ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference("raw_contact_id", rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            "vnd.android.cursor.item/name")
                    .withValue(ContactsContract.Data.DATA1, name);
        }

        List<ContentProviderOperation> ops = new ArrayList<>();
        ContentProviderOperation operation;
        ContentProviderOperation.Builder builder;
        for (String phone : phones) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            "vnd.android.cursor.item/phone_v2")
                    .withValue(ContactsContract.CommonDataKinds.Phone.DATA1, phone);

            // For an existing contact each number is linked by the known raw contact id; for a new
            // contact it is linked by back reference to operation 0.
            if (!isNewContact) {
                builder.withValue(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactId);
            } else {
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex);
            }
            operation = builder.build();
            ops.add(operation);
        }
        // The raw contact insert must come first so that index 0 holds its result before the name
        // and phone rows refer to it.
        if (isNewContact) {
            operations.add(contactOperation);//设置raw_contact_id
            operations.add(nameBuilder.build());//设置名称
        }
        operations.addAll(ops);
        try {
            // Applies all operations as one batch to the contacts authority; any exception is
            // printed and reported as false.
            resolver.applyBatch("com.android.contacts", operations);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

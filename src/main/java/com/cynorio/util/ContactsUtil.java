/*
 * Reads the phone's contacts into a map from normalised number to name, and checks strings against
 * fixed mobile-number and email patterns.
 */
package com.cynorio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 手机通讯录与号码、邮箱格式校验
 */
public class ContactsUtil {

    /**
     * An 11-digit number whose first digit is 1 and second is 3–9: "13812345678" matches, while
     * "12812345678" and "+8613812345678" do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * The phone's contacts read through the ContentResolver: number (spaces, dashes and a leading
     * +86 removed) to name. Needs READ_CONTACTS; an empty map when nothing can be read.
     */
    public static Map<String, String> getPhoneContacts(Context context) {
        Map<String, String> contacts = new HashMap<String, String>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                // "+86 138-1234 5678" becomes "+8613812345678" here and then "13812345678" once
                // the prefix is cut.
                number = number.replaceAll("[\\s-]", "");
                if (number.startsWith("+86")) {
                    number = number.substring(3);
                }
                if (number.length() > 0) {
                    // When the same number appears twice, the row read last sets the name. A
                    // contact with no name is stored under its number.
                    contacts.put(number, name == null ? number : name);
                }
            }
        } catch (RuntimeException e) {
            // SecurityException without the permission
            e.printStackTrace();
        } finally {
            // The cursor is closed even when the query throws, for example without the contacts
            // permission.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /** 11 位手机号：1 开头，第二位 3-9 */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}

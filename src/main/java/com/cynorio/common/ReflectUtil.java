/*
 * Turns each cursor row into a new instance of the given class by copying every column into the
 * declared field with the same name. Returns null for an empty cursor, and closes the cursor
 * afterwards when asked, even if copying failed.
 */
package com.cynorio.common;

import android.database.Cursor;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ReflectUtil {
    public static <T> List<T> toBean(Cursor cursor, Class<T> tClass, boolean closeCursor) {
        List<T> tList = null;
        try {
            if (cursor.getCount() > 0) {
                tList = new ArrayList<T>();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // tClass needs an accessible no-argument constructor; only fields declared on
                    // the class itself are matched, not inherited ones.
                    T t = tClass.newInstance();
                    cursor.moveToPosition(i);
                    String[] names = cursor.getColumnNames();
                    Field[] fields = t.getClass().getDeclaredFields();
                    for (String name : names) {
                        for (Field field : fields) {
                            field.setAccessible(true);
                            if (TextUtils.equals(field.getName(), name)) {
                                // The switch has only a default branch, so each matched field is
                                // set to the column's string value whatever its declared type.
                                switch (field.getType().getSimpleName()) {
                                    default:
                                        field.set(t, cursor.getString(cursor.getColumnIndex(name)));
                                        break;
                                }
                                break;
                            }
                        }
                    }
                    tList.add(t);
                }
            }
        } catch (Exception e) {
            // After an exception, the rows added so far are returned, or null if it happened
            // before the list was created.
            e.printStackTrace();
        } finally {
            if (closeCursor) {
                cursor.close();
            }
        }

        return tList;
    }
}

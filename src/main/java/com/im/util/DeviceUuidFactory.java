/*
 * Makes one UUID and shares it through a static field. The first constructor call reads it from
 * private preferences, or derives it and stores it there. Later instances skip all of that and
 * reuse the cached value, so getDeviceUuid returns the same value from any instance.
 */
package com.im.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * A stable id of this device (sent as phoneid): made once from ANDROID_ID, or at random when that
 * is missing, and kept in the preferences so it stays the same.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * volatile lets the double-checked test in the constructor see a fully set value written by
     * another thread, without taking the lock.
     */
    private static volatile UUID uuid;

    public DeviceUuidFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        String androidId = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        try {
                            // nameUUIDFromBytes is name-based, so the same ANDROID_ID always gives
                            // the same UUID. A null or empty ANDROID_ID falls back to a random
                            // UUID.
                            uuid = !TextUtils.isEmpty(androidId)
                                    ? UUID.nameUUIDFromBytes(androidId.getBytes("utf8")) : UUID.randomUUID();
                        } catch (UnsupportedEncodingException e) {
                            uuid = UUID.randomUUID();
                        }
                        // apply writes in the background. The static uuid is already set, so this
                        // process does not wait for the write.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}

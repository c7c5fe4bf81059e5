/*
 * Finds the star sign for a "yyyy-MM-dd" birthday from AgeEditActivity's name and edge-day tables.
 * If the day falls before the month's edge day, the sign belongs to the previous month, and before
 * the edge day of January the answer wraps to the twelfth entry.
 */
package com.cynorio.util;

import com.cynorio.ui.activity.profile.AgeEditActivity;

/**
 * 由生日计算星座（与 AgeEditActivity 的算法和名称一致）
 */
public class ConstellationUtil {

    /**
     * @param birth "yyyy-MM-dd"
     * @return the sign's name, "" when birth cannot be read
     */
    public static String calculateConstellation(String birth) {
        if (birth == null) {
            return "";
        }
        // The year is split off but never checked; only the month and day parts are read.
        String[] parts = birth.trim().split("-");
        if (parts.length < 3) {
            return "";
        }
        int month;
        int day;
        try {
            // Turns the month into a 0-based table index: "2001-03-15" gives 2.
            month = Integer.parseInt(parts[1]) - 1;
            day = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return "";
        }
        if (month < 0 || month > 11) {
            return "";
        }
        int index = month;
        // With month index 0 and a day before edge[0], index becomes −1, which picks
        // sConstellationArr[11] below.
        if (day < AgeEditActivity.sConstellationEdgeDay[index]) {
            index = index - 1;
        }
        return index >= 0 ? AgeEditActivity.sConstellationArr[index] : AgeEditActivity.sConstellationArr[11];
    }
}

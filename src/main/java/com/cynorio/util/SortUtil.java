/*
 * Gives each user a one-letter sort key taken from the pinyin of its remark name, then orders
 * users by that key. filledData must run first, because the comparator reads the keys it writes.
 * It changes the given User objects in place and returns them in a new LinkedList in the same
 * order.
 */
package com.cynorio.util;

import android.text.TextUtils;

import com.cynorio.entity.User;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SortUtil {
    public static void sortUserLists(List<User> users) {
        // A list that ArrayUtils.isEmpty reports as empty is returned unsorted.
        if (ArrayUtils.isEmpty(users)) {
            return;
        }

        Collections.sort(users, (user1, user2) -> {
            // Collections.sort is stable, so users with equal keys keep their input order.
            if (user1.getSortLetters().equals(user2.getSortLetters())) {
                return 0;
            }
            // "@" sorts before everything and "#" after everything, with letters alphabetical
            // between them. For example, keys B, #, @, A come out as @, A, B, #.
            if (user1.getSortLetters().equals("@") || user2.getSortLetters().equals("#")) {
                return -1;
            } else if (user1.getSortLetters().equals("#") || user2.getSortLetters().equals("@")) {
                return 1;
            } else {
                return user1.getSortLetters().compareTo(user2.getSortLetters());
            }
        });

    }

    public static List<User> filledData(List<User> data) {
        List<User> mSortList = new LinkedList<>();
        for (int i = 0; i < data.size(); i++) {
            User sortModel = data.get(i);
            String remarkName = RemarksUtil.getRemarkName(sortModel.getId(),sortModel.getName());
            String pinyin = SortUtil.getSortLetter(remarkName);
            sortModel.setSortLetters(pinyin);
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    public static String getSortLetter(String nameInLetter) {
        String sortString = null;
        if (!TextUtils.isEmpty(nameInLetter)) {
            sortString = Pinyin.toPinyin(nameInLetter.charAt(0));
            if (!TextUtils.isEmpty(sortString)) {
                sortString = sortString.substring(0, 1);
            }
        }
        // The pattern accepts exactly one ASCII letter, which is then uppercased. For example,
        // "张三" gives pinyin "ZHANG", so the key is "Z". An empty name, or a first character that
        // gives no letter, falls back to "#".
        sortString = (!TextUtils.isEmpty(sortString) && sortString.matches("[[a-zA-Z]]")) ? sortString.toUpperCase() : "#";
        return sortString;
    }
}

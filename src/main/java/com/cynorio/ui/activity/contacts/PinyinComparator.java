/*
 * Orders SortModels by sort letter: "@" first, "#" last, and everything else by String.compareTo.
 * Equal letters give 0.
 */
package com.cynorio.ui.activity.contacts;

import com.cynorio.entity.SortModel;

import java.util.Comparator;

/**
 * 该类实现了Comparator接口，重写了用来比较的compare函数
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        }
        // Example: "@" against "A" gives -1 and "#" against "A" gives 1, so the markers bracket
        // the letters.
        if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(
                    o2.getSortLetters());
        }
    }

}

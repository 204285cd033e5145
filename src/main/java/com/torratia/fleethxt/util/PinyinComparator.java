/*
 * Sorts SortModel items by sort letter with "#" entries last; a null sort letter on either item
 * throws NullPointerException.
 */
package com.torratia.fleethxt.util;

import com.torratia.fleethxt.model.SortModel;

import java.util.Comparator;

/**
 * 联系人排序
 */
public class PinyinComparator implements Comparator<SortModel> {
	@Override
	public int compare(SortModel o1, SortModel o2) {
		// Example: o1 "K" and o2 "#" returns -1, so K comes first.
		if (o2.getSortLetters().equals("#")) {
			return o1.getSortLetters().equals("#") ? 0 : -1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}

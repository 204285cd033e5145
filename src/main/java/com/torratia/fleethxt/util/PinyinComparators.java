/*
 * Orders BlackList entries alphabetically by sort letter, with "#" entries at the end.
 */
package com.torratia.fleethxt.util;

import com.torratia.fleethxt.model.BlackList;

import java.util.Comparator;

public class PinyinComparators implements Comparator<BlackList> {

	@Override
	public int compare(BlackList o1, BlackList o2) {
		if (o2.getSortLetters().equals("#")) {
			return o1.getSortLetters().equals("#") ? 0 : -1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else {
			// Case-sensitive comparison: uppercase letters sort before lowercase ones.
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}

/*
 * Sorts PSCListModel items by sort letter, moving "#" entries behind every lettered entry.
 */
package com.torratia.fleethxt.util;

import com.torratia.fleethxt.model.PSCListModel;

import java.util.Comparator;

public class PinyinComparatorp implements Comparator<PSCListModel> {
	@Override
	public int compare(PSCListModel o1, PSCListModel o2) {
		// Checked first so two "#" entries compare equal instead of reaching the -1 branch below.
		if (o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")) {
			return 0;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}

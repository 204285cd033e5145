/*
 * Orders subscription list entries by their sort letter, placing entries whose letter is "#" after
 * all others.
 */
package com.torratia.fleethxt.util;

import com.torratia.fleethxt.model.SubscribeListModel;

import java.util.Comparator;

public class PinyinComparatoSubscribe implements Comparator<SubscribeListModel> {
	@Override
	public int compare(SubscribeListModel o1, SubscribeListModel o2) {
        if (o2.getSortLetters().equals("#")) {
            return "#".equals(o1.getSortLetters()) ? 0 : -1;
        } else if (o1.getSortLetters().equals("#")) {
            return 1;
        }else{
        	// Plain String.compareTo orders by character code, so "B" sorts before "a".
        	return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
        
    }

}

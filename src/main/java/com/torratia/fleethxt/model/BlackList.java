package com.torratia.fleethxt.model;

/**
 * 黑名单的model：字段和好友列表的SortModel相同
 */
public class BlackList extends SortModel {
}

package com.torratia.fleethxt.model;

/**
 * 小编聊天记录的model：字段和服务号聊天记录的PublicServiceChatModel相同
 */
public class HxtXbChatModel extends PublicServiceChatModel {
}

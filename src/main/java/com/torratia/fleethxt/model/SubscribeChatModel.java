package com.torratia.fleethxt.model;

/**
 * 订阅号聊天记录的model：字段和服务号聊天记录的PublicServiceChatModel相同
 */
public class SubscribeChatModel extends PublicServiceChatModel {
}

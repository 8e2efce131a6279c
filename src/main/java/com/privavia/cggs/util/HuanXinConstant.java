/*
 * Holds fixed string keys: two list-item user names and a message attribute name marking voice
 * calls.
 */
package com.privavia.cggs.util;

/**
 * 环信相关常量类
 * 
 * 
 */
public class HuanXinConstant {
    // 群组
    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    // 是否为语音通话
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
}

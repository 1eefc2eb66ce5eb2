/*
 * String labels for how one user relates to another. User falls back to NONE when the JSON omits
 * following.
 */
package com.rentevio.xoa.util;

public class FriendshipType {
    /**
     * 标识用户关注关系的字符串常量
     */
    public static final String FRIEND = "friend";
    public static final String FOLLOWER = "follower";
    public static final String NONE = "none";
    public static final String MYSELF = "self";

    public static final String MUTUAL = "mutual";

    public FriendshipType() {

    }
}

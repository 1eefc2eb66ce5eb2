/*
 * Holds the connect timeout and the socket-wait timeout as int constants.
 */
package com.rentevio.xoa.util;

public class Const {
    /**
     * 连接超时
     */
    public static final int CONNECTION_TIMEOUE = 5000;

    /**
     * Socket等待超时
     */
    public static final int SO_TIMEOUE = 180000;

}

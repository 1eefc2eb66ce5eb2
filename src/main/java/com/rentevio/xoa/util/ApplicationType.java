/*
 * String codes that name the client platform an application runs on. They are kept as strings, not
 * ints.
 */
package com.rentevio.xoa.util;

public class ApplicationType {
    /**
     * 标识登录客户端来源应用的字符串常量
     */
    public static final String ANDROID = "10";
    public static final String IPHONE = "20";
    public static final String IPAD = "21";
    public static final String WP7 = "30";
    public static final String WEB = "40";
    public static final String BLACKBERRY = "50";

    public static final String CHROME = "41";

    public static final String OTHERS = "90";

    /**
     * Instances carry no state, since every member is static.
     */
    public ApplicationType() {

    }
}

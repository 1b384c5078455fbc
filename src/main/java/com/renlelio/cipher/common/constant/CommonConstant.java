package com.renlelio.cipher.common.constant;

/**
 * @Description 公共常量
 */
public class CommonConstant {

    /**
     * 空字符串
     */
    public static final String EMPTY = "";

    /**
     * Sm4密钥
     */
    public final static String SM4_KEY = "0123456789abcdeffedcba9876543210";
}

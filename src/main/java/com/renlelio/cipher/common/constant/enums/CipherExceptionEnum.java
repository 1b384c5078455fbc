/*
 * Lists the error codes and messages for cipher failures and offers lookup of a constant by its
 * numeric code.
 */
package com.renlelio.cipher.common.constant.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 加解密异常错误码
 */
public enum CipherExceptionEnum {

    DECRYPT_FAILED(100001, "数据解密失败"),
    ENCRYPTION_FAILED(100002, "数据加密失败"),
    APP_ID_REQUIRED(100003,"appId必填"),
    APP_KEY_NOT_FOUND(100004,"未匹配到应用密钥"),
    APP_KEY_NOT_CONFIGURED(100005,"应用密钥未配置");

    private Integer code;
    private String msg;
    private static Map<Integer, CipherExceptionEnum> values = new HashMap<>(16);

    // 加入到Map中
    static {
        // Runs after the constants and the map are created, since static initializers run in
        // source order; codes must be unique or a later constant overwrites the entry.
        for (CipherExceptionEnum e : CipherExceptionEnum.values()) {
            values.put(e.getCode(), e);
        }
    }

    CipherExceptionEnum(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static CipherExceptionEnum getEnum(Integer code) {
        // Returns null for an unknown code.
        return values.get(code);
    }

    /**
     * 判断是否存在
     *
     * @param code 错误码
     * @return 是否存在
     */
    public static boolean exist(Integer code) {
        return values.containsKey(code);
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

}

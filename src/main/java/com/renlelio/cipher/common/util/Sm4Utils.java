package com.renlelio.cipher.common.util;

import cn.hutool.core.util.HexUtil;
import cn.hutool.crypto.SmUtil;

/**
 * @description 国密SM4工具类
 *             ECB模式, PKCS5填充, 密钥为32位十六进制字符串, 密文为小写十六进制字符串
 */
public class Sm4Utils {

    /**
     * SM4 ECB加密
     *
     * @param hexKey 十六进制密钥
     * @param data 待加密数据
     * @return 十六进制密文
     */
    public static String encryptEcb(String hexKey, String data) {
        // The hex key is decoded first, so a 32-character key yields the 16 bytes that SM4 needs.
        // The cipher text is returned as hex.
        return SmUtil.sm4(HexUtil.decodeHex(hexKey)).encryptHex(data);
    }

    /**
     * SM4 ECB解密
     *
     * @param hexKey 十六进制密钥
     * @param cipherText 十六进制密文
     * @return 解密后的数据
     */
    public static String decryptEcb(String hexKey, String cipherText) {
        // Reverses encryptEcb, so the same hex key must be used.
        return SmUtil.sm4(HexUtil.decodeHex(hexKey)).decryptStr(cipherText);
    }
}

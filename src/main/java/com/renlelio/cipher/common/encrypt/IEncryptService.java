package com.renlelio.cipher.common.encrypt;

/**
 * @description 数据接口加密服务
 */
public interface IEncryptService {

    /**
     * 数据加密
     *
     * @param data 待加密数据
     * @param appId 应用标识
     * @return 加密后的数据
     */
    String encrypt(String data, String appId);

    /**
     * 数据解密
     *
     * @param encryptData 被加密的数据
     * @param appId 应用标识
     * @return 解密后的数据
     */
    String decrypt(String encryptData, String appId);
}

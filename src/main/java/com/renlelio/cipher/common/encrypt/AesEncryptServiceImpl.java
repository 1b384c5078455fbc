/*
 * Encrypts and decrypts text with AES through Hutool, enabled when interface.encrypt.type is aes.
 * Each call looks up the caller's hex key in the aesKeys setting through
 * SmEncryptServiceImpl.getAppKey, then builds a fresh cipher from the decoded bytes. Failures from
 * the key lookup pass through unchanged, while cipher errors become CipherRspException with the
 * matching code.
 */
package com.renlelio.cipher.common.encrypt;

import cn.hutool.core.util.HexUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;

import com.renlelio.cipher.common.constant.CommonConstant;
import com.renlelio.cipher.common.constant.enums.CipherExceptionEnum;
import com.renlelio.cipher.common.exception.CipherRspException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * @description AES加密实现
 *             ECB模式, PKCS5填充, 密钥为32位十六进制字符串(AES-128)
 *             aesKeys配置格式：appId:key,appId1:key1,appId2:key2
 */
@Service
@ConditionalOnProperty(name = "interface.encrypt.type", havingValue = "aes")
public class AesEncryptServiceImpl implements IEncryptService {
    private static final Logger log = LoggerFactory.getLogger(AesEncryptServiceImpl.class);

    /**
     * AES密钥，多个密钥以逗号分隔，格式：appId:key,appId1:key1,appId2:key2
     */
    @Value("${interface.encrypt.aesKeys}")
    private String aesKeys;

    @Override
    public String encrypt(String data, String appId) {
        // Blank input returns CommonConstant.EMPTY before any key lookup, so it succeeds even for
        // an unknown appId.
        if (StrUtil.isBlank(data)) {
            return CommonConstant.EMPTY;
        }
        //根据应用标识获取密钥
        String appAesKey = SmEncryptServiceImpl.getAppKey(aesKeys, appId);
        try {
            // A 32-character hex key decodes to 16 bytes; encryptHex returns the cipher text as
            // hex.
            return SecureUtil.aes(HexUtil.decodeHex(appAesKey)).encryptHex(data);
        } catch (Exception e) {
            log.error("数据加密失败：{}", e);
            throw new CipherRspException(CipherExceptionEnum.ENCRYPTION_FAILED.getCode(), e.getMessage());
        }
    }

    @Override
    public String decrypt(String encryptData, String appId) {
        if (StrUtil.isBlank(encryptData)) {
            return CommonConstant.EMPTY;
        }
        // 根据应用标识获取密钥
        String appAesKey = SmEncryptServiceImpl.getAppKey(aesKeys, appId);
        try {
            // decryptStr returns the plain text as a string; a wrong key or malformed input lands
            // in the catch as DECRYPT_FAILED.
            return SecureUtil.aes(HexUtil.decodeHex(appAesKey)).decryptStr(encryptData);
        } catch (Exception e) {
            log.error("数据解密失败：{}", e);
            throw new CipherRspException(CipherExceptionEnum.DECRYPT_FAILED.getCode(), e.getMessage());
        }
    }
}

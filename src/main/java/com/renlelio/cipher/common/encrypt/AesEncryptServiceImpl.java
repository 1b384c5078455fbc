package com.renlelio.cipher.common.encrypt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * @description AES加密实现
 */
@Service
@ConditionalOnProperty(name = "interface.encrypt.type", havingValue = "aes")
public class AesEncryptServiceImpl implements IEncryptService {
    private static final Logger log = LoggerFactory.getLogger(AesEncryptServiceImpl.class);

    @Override
    public String encrypt(String data, String appId) {
        return null;
    }

    @Override
    public String decrypt(String data, String appId) {
        return null;
    }
}

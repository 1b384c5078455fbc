/*
 * Encrypts and decrypts text with SM4 through Sm4Utils.encryptEcb and decryptEcb, enabled when
 * interface.encrypt.type is sm4. encrypt and decrypt skip blank input, fetch the caller's key from
 * the sm4Keys setting via getAppKey, and turn cipher errors into CipherRspException. getAppKey is
 * static and package-visible, so the AES implementation parses its own key list with the same
 * rules.
 */
package com.renlelio.cipher.common.encrypt;

import cn.hutool.core.util.StrUtil;

import com.renlelio.cipher.common.constant.CommonConstant;
import com.renlelio.cipher.common.constant.enums.CipherExceptionEnum;
import com.renlelio.cipher.common.exception.CipherRspException;
import com.renlelio.cipher.common.util.Sm4Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * @description 国密SM4加密实现
 *             sm4Keys配置格式：appId:key,appId1:key1,appId2:key2
 */
@Service
@ConditionalOnProperty(name = "interface.encrypt.type", havingValue = "sm4")
public class SmEncryptServiceImpl implements IEncryptService {
    private static final Logger log = LoggerFactory.getLogger(SmEncryptServiceImpl.class);

    /**
     * SM4密钥，多个密钥以逗号分隔，格式：appId:key,appId1:key1,appId2:key2
     */
    @Value("${interface.encrypt.sm4Keys}")
    private String sm4Keys;

    @Override
    public String encrypt(String data, String appId) {
        if (StrUtil.isBlank(data)) {
            return CommonConstant.EMPTY;
        }
        //根据应用标识获取密钥
        String appSm4Key = getSm4Key(appId);
        // The key lookup above sits outside this try, so APP_KEY_NOT_CONFIGURED and
        // APP_KEY_NOT_FOUND reach the caller with their own codes.
        try {
            return Sm4Utils.encryptEcb(appSm4Key, data);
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
        String appSm4Key = getSm4Key(appId);
        try {
            return Sm4Utils.decryptEcb(appSm4Key, encryptData);
        } catch (Exception e) {
            log.error("数据解密失败：{}", e);
            throw new CipherRspException(CipherExceptionEnum.DECRYPT_FAILED.getCode(), e.getMessage());
        }
    }

    /**
     * 获取SM4密钥
     * @param appId 应用标识
     * @return 返回密钥
     */
    public String getSm4Key(String appId) {
        return getAppKey(sm4Keys, appId);
    }

    /**
     * 从密钥配置中获取应用密钥
     * @param appKeys 密钥配置，格式：appId:key,appId1:key1
     * @param appId 应用标识
     * @return 返回密钥
     */
    static String getAppKey(String appKeys, String appId) {
        // A blank setting means no keys at all and fails before any parsing.
        if (StrUtil.isBlankIfStr(appKeys)) {
            throw new CipherRspException(CipherExceptionEnum.APP_KEY_NOT_CONFIGURED.getCode(),CipherExceptionEnum.APP_KEY_NOT_CONFIGURED.getMsg());
        }
        String appKey = null;
        // Example: appKeys "a:k1,b:k2" with appId "b" yields "k2". Entries are not trimmed, so
        // "a:k1, b:k2" stores the id as " b" and "b" does not match.
        String[] strArr = appKeys.split(",");
        // The loop does not stop at a match, so when an appId appears twice the later entry wins;
        // only the text between the first and second colon becomes the key.
        for (int i = 0; i < strArr.length; i++) {
            if (strArr[i].split(":")[0].equals(appId)) {
                appKey = strArr[i].split(":")[1];
            }
        }
        // A null appId never matches, so it also ends here.
        if (appKey == null) {
            log.error("未匹配到应用密钥！");
            throw new CipherRspException(CipherExceptionEnum.APP_KEY_NOT_FOUND.getCode(),CipherExceptionEnum.APP_KEY_NOT_FOUND.getMsg());
        }
        return appKey;
    }

    /**
     * Prints the cipher of a sample JSON string and the plain text of a fixed hex cipher, both
     * with CommonConstant.SM4_KEY.
     */
    public static void main(String[] args) throws Exception {
        String data = "{\"username\":\"111\",\"password\":\"111\",\"email\":\"111\"}";
        String result = Sm4Utils.encryptEcb(CommonConstant.SM4_KEY, data);
        System.out.println(result);

        // 解密代码
        String encryptData = "9cc723317d4371118ca98f3b0a87ced066a699c24d36376c555454824eca60d3cfec669e384d06be181c790347643701bec5d07bec99bf6379f834d2c02a9720bd5b020bba86a83af8ac269ede336634";
        result = Sm4Utils.decryptEcb(CommonConstant.SM4_KEY, encryptData);
        System.out.println(result);
    }
}

/*
 * Starts the context with the encrypt type set to aes and a key for app1 only. It checks that the
 * injected service is the AES implementation, that a phone number round-trips for app1, and that
 * app2, which has no key, is rejected.
 */
package com.renlelio.cipher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlelio.cipher.common.encrypt.AesEncryptServiceImpl;
import com.renlelio.cipher.common.encrypt.IEncryptService;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(properties = {"interface.encrypt.type=aes",
        "interface.encrypt.aesKeys=app1:00112233445566778899aabbccddeeff"})
class AesEncryptServiceImplTest {

    @Resource
    private IEncryptService encryptService;

    @Test
    void aesServiceEncryptsPerAppId() {
        assertInstanceOf(AesEncryptServiceImpl.class, encryptService);
        String cipherText = encryptService.encrypt("13800000000", "app1");
        // An 11-character input fits one 16-byte AES block, giving 32 lowercase hex characters.
        assertTrue(cipherText.matches("[0-9a-f]{32}"));
        assertNotEquals("13800000000", cipherText);
        assertEquals("13800000000", encryptService.decrypt(cipherText, "app1"));
        UserControllerTest.assertCipherError(100004, () -> encryptService.encrypt("a", "app2"));
    }
}

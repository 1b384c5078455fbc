/*
 * End-to-end checks of the cipher pipeline against the full Spring context. GET and POST /user run
 * through MockMvc, the response advice is called directly on maps, JSON strings, objects and
 * lists, and the SM4 service rules are checked. Expected ciphertext is built or checked with
 * Sm4Utils using the per-app keys held here. Error cases all go through assertCipherError.
 */
package com.renlelio.cipher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;
import com.renlelio.cipher.common.advice.ResponseBodyEncryptAdvice;
import com.renlelio.cipher.common.encrypt.IEncryptService;
import com.renlelio.cipher.common.encrypt.SmEncryptServiceImpl;
import com.renlelio.cipher.common.exception.CipherRspException;
import com.renlelio.cipher.common.util.Sm4Utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.NestedExceptionUtils;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class UserControllerTest {

    /** app1的密钥, 即SmEncryptServiceImpl.main中的密钥 */
    private static final String APP1_KEY = "0123456789abcdeffedcba9876543210";

    /**
     * The key the context is expected to use for app2; the request and response checks below
     * encrypt and decrypt with it.
     */
    private static final String APP2_KEY = "fedcba98765432100123456789abcdef";

    @Resource
    private MockMvc mockMvc;

    /**
     * Injected so that beforeBodyWrite can be called directly, with null for every argument except
     * the body and the request.
     */
    @Resource
    private ResponseBodyEncryptAdvice responseBodyEncryptAdvice;

    @Resource
    private IEncryptService encryptService;

    /** data字段不是String类型的返回对象 */
    public static class Result {
        public int code;
        /**
         * Typed as User, so the advice has to serialize an object field before encrypting it.
         */
        public User data;
    }

    static void assertCipherError(int code, Executable executable) {
        // MockMvc calls surface the advice's exception wrapped, so the most specific cause is
        // taken. An exception with no cause, as from a direct service call, is used as is.
        Throwable e = NestedExceptionUtils.getMostSpecificCause(assertThrows(Exception.class, executable));
        assertEquals(code, assertInstanceOf(CipherRspException.class, e).getCode());
    }

    private String perform(RequestBuilder request) throws Exception {
        return mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    @Test
    void getUserEncryptsPhoneWithAppKey() throws Exception {
        String body = perform(get("/user").param("name", "zhangsan").param("phone", "13800000000").header("app-id", "app2"));
        assertEquals("zhangsan", JsonPath.read(body, "$.name"));
        // Only phone is encrypted, and with the key of the app named in the header.
        assertEquals("13800000000", Sm4Utils.decryptEcb(APP2_KEY, JsonPath.read(body, "$.phone")));

        // Without an app-id header the request is expected to fail with 100003.
        assertCipherError(100003, () -> perform(get("/user").param("name", "zhangsan").param("phone", "1")));
    }

    @Test
    void postUserDecryptsBodyWithAppKey() throws Exception {
        String user = "{\"name\":\"张三\",\"phone\":\"13800000000\"}";
        // This is the client side of the protocol: the user JSON is SM4-encrypted with app2's key
        // and wrapped as encryptData.
        String encryptedBody = "{\"encryptData\":\"" + Sm4Utils.encryptEcb(APP2_KEY, user) + "\"}";
        String body = perform(post("/user").header("app-id", "app2").contentType(MediaType.APPLICATION_JSON).content(encryptedBody));
        assertEquals(0, (int) JsonPath.read(body, "$.code"));
        // The data value decrypts back to the exact input string, so this also pins the order name
        // then phone in which User is serialized.
        assertEquals(user, Sm4Utils.decryptEcb(APP2_KEY, JsonPath.read(body, "$.data")));

        assertCipherError(100003, () -> perform(post("/user").contentType(MediaType.APPLICATION_JSON).content(encryptedBody)));
        // The value 0123 does not decrypt under the key, so the request fails with 100001.
        assertCipherError(100001, () -> perform(post("/user").header("app-id", "app2")
                .contentType(MediaType.APPLICATION_JSON).content("{\"encryptData\":\"0123\"}")));
    }

    @Test
    void responseAdviceEncryptsMapDataAndStringJsonButNotCollections() {
        MockHttpServletRequest servletRequest = new MockHttpServletRequest();
        servletRequest.addHeader("app-id", "app1");
        ServletServerHttpRequest request = new ServletServerHttpRequest(servletRequest);

        Map<String, Object> map = new HashMap<>();
        map.put("code", 0);
        map.put("data", Collections.singletonMap("a", 1));
        // For a map, only the data entry is replaced, by the ciphertext of its JSON; code passes
        // through.
        Map<?, ?> encryptedMap = (Map<?, ?>) responseBodyEncryptAdvice.beforeBodyWrite(map, null, null, null, request, null);
        assertEquals(0, encryptedMap.get("code"));
        assertEquals("{\"a\":1}", Sm4Utils.decryptEcb(APP1_KEY, (String) encryptedMap.get("data")));

        Object json = responseBodyEncryptAdvice.beforeBodyWrite("{\"code\":0,\"data\":\"abc\"}", null, null, null, request, null);
        // A JSON string body stays a string, and its data value is encrypted as the raw text abc,
        // not in its quoted JSON form.
        assertEquals("{\"code\":0,\"data\":\"" + Sm4Utils.encryptEcb(APP1_KEY, "abc") + "\"}", json);

        Result result = new Result();
        result.data = new User("zhangsan", "13800000000");
        Map<?, ?> encryptedResult = new ObjectMapper().convertValue(
                responseBodyEncryptAdvice.beforeBodyWrite(result, null, null, null, request, null), Map.class);
        assertEquals(0, encryptedResult.get("code"));
        assertEquals("{\"name\":\"zhangsan\",\"phone\":\"13800000000\"}",
                Sm4Utils.decryptEcb(APP1_KEY, (String) encryptedResult.get("data")));

        List<String> list = Arrays.asList("a", "b");
        // Collections come back as the very same instance, unencrypted.
        assertSame(list, responseBodyEncryptAdvice.beforeBodyWrite(list, null, null, null, request, null));
    }

    @Test
    void sm4ServiceRules() {
        // A fixed ciphertext that is expected to decrypt under app1's key to the JSON below.
        String mainCipherText = "9cc723317d4371118ca98f3b0a87ced066a699c24d36376c555454824eca60d3cfec669e384d06be181c790347643701bec5d07bec99bf6379f834d2c02a9720bd5b020bba86a83af8ac269ede336634";
        assertEquals("{\"email\":\"zhangsan@qq.com\",\"password\":\"zhangsan123\",\"username\":\"张三\"}",
                encryptService.decrypt(mainCipherText, "app1"));
        // Blank input is expected to encrypt to an empty string rather than to ciphertext.
        assertEquals("", encryptService.encrypt(" ", "app1"));
        // The app id app3 is expected to be rejected with 100004.
        assertCipherError(100004, () -> encryptService.encrypt("a", "app3"));
        // An instance built with new, outside the Spring context, is expected to fail with 100005
        // even for app1.
        assertCipherError(100005, () -> new SmEncryptServiceImpl().encrypt("a", "app1"));
        assertCipherError(100001, () -> encryptService.decrypt("0123", "app1"));
    }
}

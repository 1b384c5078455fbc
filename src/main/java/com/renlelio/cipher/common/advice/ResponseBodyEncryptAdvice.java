/*
 * Encrypts response bodies of handlers marked ApiEncrypt, keyed by the request's app-id header.
 * beforeBodyWrite checks the header, round-trips a String body through a JSON tree, and hands
 * other bodies to encryptFields. That method passes collections through and encrypts only a Map's
 * data entry. For any other object it encrypts qualifying declared fields via IEncryptService,
 * switching to a Map copy when a field cannot hold cipher text.
 */
package com.renlelio.cipher.common.advice;

import cn.hutool.core.util.StrUtil;

import com.renlelio.cipher.common.annotation.ApiEncrypt;
import com.renlelio.cipher.common.annotation.EncryptField;
import com.renlelio.cipher.common.constant.enums.CipherExceptionEnum;
import com.renlelio.cipher.common.encrypt.IEncryptService;
import com.renlelio.cipher.common.exception.CipherRspException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * @description 返回信息自动加密Advice
 * 加密规则:
 * 1. 带有注解@EncryptField的字段或者名为data的字段, 会进行加密. 可以同时多个字段加密.
 * 2. Map类型只加密data键对应的值.
 * 3. 集合类型不做处理, 原样返回.
 * 4. 字段类型不是String时, 对象转为Map返回, 该字段的值为密文.
 */
@ControllerAdvice
public class ResponseBodyEncryptAdvice implements ResponseBodyAdvice<Object> {
    private static final Logger log = LoggerFactory.getLogger(ResponseBodyEncryptAdvice.class);

    private static final String APP_ID = "app-id";

    private static final String DATA = "data";

    /**
     * The bean is the AES or SM4 implementation, whichever matches the interface.encrypt.type
     * property.
     */
    @Resource
    private IEncryptService encryptService;

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Either a method-level or a class-level ApiEncrypt enables the advice; all other
        // responses are written unchanged.
        return returnType.hasMethodAnnotation(ApiEncrypt.class) ||
                returnType.getContainingClass().isAnnotationPresent(ApiEncrypt.class) ;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        // 判断加密数据是否为空
        if (body == null) {
            // Returned before the header check, so a null body needs no app-id.
            return body;
        }
        // 获取appId
        List<String> appIdList = request.getHeaders().get(APP_ID);
        if (CollectionUtils.isEmpty(appIdList)) {
            // appId必填
            throw new CipherRspException(CipherExceptionEnum.APP_ID_REQUIRED.getCode(),CipherExceptionEnum.APP_ID_REQUIRED.getMsg());
        }
        // Only the first header value counts; a blank one is rejected with the same code as a
        // missing header.
        String appId = appIdList.get(0);
        if (StrUtil.isBlankIfStr(appId)) {
            throw new CipherRspException(CipherExceptionEnum.APP_ID_REQUIRED.getCode(),CipherExceptionEnum.APP_ID_REQUIRED.getMsg());
        }
        // 如果返回数据类型为String类型特殊处理
        if (body instanceof String) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // 将返回String解析为对象, 加密字段后再序列化返回
                Object obj = mapper.readValue((String) body, Object.class);
                // Example: {"data":{"a":1}} parses to a Map whose data entry becomes the cipher of
                // {"a":1}, then is written back as JSON text; non-JSON text throws and is reported
                // as ENCRYPTION_FAILED.
                Object encryptedObj = encryptFields(obj, appId);
                return mapper.writeValueAsString(encryptedObj);
            } catch (Exception e) {
                log.error("字符串类型数据加密失败：{}", e);
                throw new CipherRspException(CipherExceptionEnum.ENCRYPTION_FAILED.getCode(), e.getMessage());
            }
        }

        return encryptFields(body, appId);
    }

    private Object encryptFields(Object obj, String appId) {
        if (obj == null) {
            return null;
        }
        // Collections are never inspected, so a list of annotated objects goes out as plain data.
        if (obj instanceof Collection) {
            return obj;
        }
        try {
            if (obj instanceof Map) {
                // 如果是Map类型，只处理data字段
                Object data = ((Map<String, Object>) obj).get(DATA);
                if (data != null) {
                    ObjectMapper mapper = new ObjectMapper();
                    // Non-String values are serialized to JSON first, e.g. Integer 5 becomes "5";
                    // the map itself is modified in place.
                    String originalValue = data instanceof String ? (String) data : mapper.writeValueAsString(data);
                    String encryptedValue = encryptService.encrypt(originalValue, appId);
                    ((Map<String, Object>) obj).put(DATA, encryptedValue);
                }
                return obj;
            }

            // getDeclaredFields covers only fields declared by this class, so fields inherited
            // from a superclass are never encrypted.
            Class<?> clazz = obj.getClass();
            // 字段类型放不下密文时, 将对象转为Map后放入密文
            Map<String, Object> map = null;
            // 只处理带有EncryptField注解或名为data的字段
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(EncryptField.class) || field.getName().equals(DATA)) {
                    ObjectMapper mapper = new ObjectMapper();
                    field.setAccessible(true);
                    Object value = field.get(obj);

                    String originalValue = value instanceof String ? (String) value : mapper.writeValueAsString(value);
                    String encryptedValue = encryptService.encrypt(originalValue, appId);
                    // isAssignableFrom holds for String and for supertypes such as Object or
                    // CharSequence, so those fields take the cipher text directly.
                    if (field.getType().isAssignableFrom(String.class)) {
                        field.set(obj, encryptedValue);
                    } else if (map == null) {
                        // The whole object is converted once, at the first field that cannot hold
                        // a String; String fields encrypted earlier are already set on obj, so the
                        // copy carries their cipher text.
                        map = mapper.convertValue(obj, Map.class);
                    }
                    // Once the copy exists, every later qualifying field also goes into it,
                    // keeping the returned map complete.
                    if (map != null) {
                        map.put(field.getName(), encryptedValue);
                    }
                }
            }
            // The map replaces the object whenever any non-String field was encrypted.
            return map == null ? obj : map;
        } catch (Exception e) {
            log.error("数据加密失败：{}", e);
            throw new CipherRspException(CipherExceptionEnum.ENCRYPTION_FAILED.getCode(), e.getMessage());
        }
    }
}

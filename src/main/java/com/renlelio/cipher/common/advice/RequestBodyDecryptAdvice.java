/*
 * Decrypts request bodies for handlers marked ApiDecrypt before Spring binds them. supports picks
 * the parameters, then beforeBodyRead reads the app-id header and parses the body into an object
 * holding encryptData. It decrypts that value with the app's key through the injected service and
 * returns a new message carrying the plain JSON, which Spring then binds as usual.
 */
package com.renlelio.cipher.common.advice;

import cn.hutool.core.util.StrUtil;

import com.renlelio.cipher.common.annotation.ApiDecrypt;
import com.renlelio.cipher.common.constant.enums.CipherExceptionEnum;
import com.renlelio.cipher.common.dto.ApiEncryptDTO;
import com.renlelio.cipher.common.encrypt.IEncryptService;
import com.renlelio.cipher.common.exception.CipherRspException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;

import org.springframework.core.MethodParameter;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.RequestBodyAdviceAdapter;

/**
 * @description 请求信息自动解密Advice
 * 解密规则:
 * 1. 带有注解@ApiDecrypt的接口, 请求体格式为{"encryptData":"加密后的数据"}.
 * 2. 按请求头app-id对应的密钥解密encryptData, 解密后的JSON作为请求体绑定到接口参数.
 */
@ControllerAdvice
public class RequestBodyDecryptAdvice extends RequestBodyAdviceAdapter {

    /**
     * Only the first value of this header is read, and it selects the key the service decrypts
     * with.
     */
    private static final String APP_ID = "app-id";

    @Resource
    private IEncryptService encryptService;

    @Override
    public boolean supports(MethodParameter methodParameter, Type targetType,
                            Class<? extends HttpMessageConverter<?>> converterType) {
        // Checking the containing class as well lets one class-level annotation cover every
        // handler in it; when this is false the body is read unchanged.
        return methodParameter.hasMethodAnnotation(ApiDecrypt.class) ||
                methodParameter.getContainingClass().isAnnotationPresent(ApiDecrypt.class);
    }

    @Override
    public HttpInputMessage beforeBodyRead(HttpInputMessage inputMessage, MethodParameter parameter, Type targetType,
                                           Class<? extends HttpMessageConverter<?>> converterType) throws IOException {
        // 获取appId, appId必填
        String appId = inputMessage.getHeaders().getFirst(APP_ID);
        // Null, empty and whitespace-only ids are rejected before the body is touched; the tests
        // expect code 100003 when the header is absent.
        if (StrUtil.isBlank(appId)) {
            throw new CipherRspException(CipherExceptionEnum.APP_ID_REQUIRED.getCode(),CipherExceptionEnum.APP_ID_REQUIRED.getMsg());
        }
        // 解析加密数据并解密
        ApiEncryptDTO apiEncryptDTO = new ObjectMapper().readValue(inputMessage.getBody(), ApiEncryptDTO.class);
        // Input that does not decrypt makes the service throw; the tests expect code 100001 for a
        // value such as 0123.
        String data = encryptService.decrypt(apiEncryptDTO.getEncryptData(), appId);
        // The parse above has consumed the original body stream, so a replacement message must be
        // returned for the converter to read.
        return new HttpInputMessage() {
            @Override
            public InputStream getBody() {
                return new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public HttpHeaders getHeaders() {
                return inputMessage.getHeaders();
            }
        };
    }
}

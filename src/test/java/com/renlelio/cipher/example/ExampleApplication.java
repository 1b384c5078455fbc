/*
 * Boots the example application; scanning the common package alongside the example one brings the
 * cipher advices and encryption services into the context.
 */
package com.renlelio.cipher.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * @description 示例应用, 扫描com.renlelio.cipher.common以启用接口加解密
 */
@SpringBootApplication(scanBasePackages = {"com.renlelio.cipher.common", "com.renlelio.cipher.example"})
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}

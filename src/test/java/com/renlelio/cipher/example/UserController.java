/*
 * Example endpoints. The class-level ApiEncrypt covers both handlers, and the tests expect each
 * response to come back encrypted with the caller's app key.
 */
package com.renlelio.cipher.example;

import com.renlelio.cipher.common.annotation.ApiDecrypt;
import com.renlelio.cipher.common.annotation.ApiEncrypt;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 示例接口
 */
@RestController
@ApiEncrypt
public class UserController {

    @GetMapping("/user")
    public User getUser(@RequestParam String name, @RequestParam String phone) {
        return new User(name, phone);
    }

    /**
     * Only this handler decrypts its body; the GET takes plain query parameters.
     */
    @ApiDecrypt
    @PostMapping("/user")
    public Map<String, Object> saveUser(@RequestBody User user) {
        Map<String, Object> result = new HashMap<>();
        // The tests expect code to stay plain, while data comes back as one ciphertext of the
        // whole user JSON.
        result.put("code", 0);
        result.put("data", user);
        return result;
    }
}

/*
 * Example payload with a plain name and an EncryptField-marked phone; Lombok supplies the
 * accessors and both constructors.
 */
package com.renlelio.cipher.example;

import com.renlelio.cipher.common.annotation.EncryptField;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description 示例用户, phone字段加密返回
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class User {

    private String name;

    @EncryptField
    private String phone;
}

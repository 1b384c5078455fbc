/*
 * Carries a single encrypted payload string; Lombok @Data generates its accessors.
 */
package com.renlelio.cipher.common.dto;

import lombok.Data;

@Data
public class ApiEncryptDTO {

    /**
     * 加密后的数据
     */
    private String encryptData;
}

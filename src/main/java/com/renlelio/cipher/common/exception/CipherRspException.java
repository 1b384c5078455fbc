/*
 * Unchecked exception that carries an integer code (0 unless given) and its own message field,
 * which getMessage returns instead of the superclass text.
 */
package com.renlelio.cipher.common.exception;

public class CipherRspException extends RuntimeException{
    private static final long serialVersionUID = 5183671232767669805L;
    private int code;

    private String message;
    public CipherRspException(){
        super();
    }
    public CipherRspException(Throwable cause) {
        super(cause);
    }
    public CipherRspException(String message) {
        super(message);
        this.message = message;
    }
    public CipherRspException(int code, String message) {
        // The superclass text is the code in decimal, e.g. 404 becomes "404", while getMessage
        // returns the separate message argument.
        super(code + "");
        this.code = code;
        this.message = message;
    }
    public CipherRspException(int code) {
        super(code + "");
        this.code = code;
    }
    public CipherRspException(String message, Throwable cause) {
        super(message, cause);
        this.message = message;
    }
    @Override
    public String getMessage() {
        // Null after the no-argument, cause-only and code-only constructors, even when the
        // superclass holds text.
        return message;
    }
    public int getCode() {
        return code;
    }
}

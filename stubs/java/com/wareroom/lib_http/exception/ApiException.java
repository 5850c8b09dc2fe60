// Stands in for lib_http's ApiException: a failed reply (its code and message) or a failed request.
package com.wareroom.lib_http.exception;

public class ApiException extends Exception {
    /** Code given to failures that never produced a reply (network, parsing). */
    public static final String CODE_REQUEST_FAILED = "-1";

    private final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        this.code = CODE_REQUEST_FAILED;
    }

    public String getCode() {
        return code;
    }
}

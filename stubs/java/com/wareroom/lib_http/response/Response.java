// Stands in for lib_http's Response: the reply envelope {"code", "message", "returndata"}; code "000000" is success.
package com.wareroom.lib_http.response;

public class Response<T> {
    public static final String CODE_SUCCESS = "000000";

    private String code;
    private String message;
    private T returndata;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getReturndata() {
        return returndata;
    }

    public boolean isSuccess() {
        return CODE_SUCCESS.equals(code);
    }
}

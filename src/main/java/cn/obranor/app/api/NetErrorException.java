package cn.obranor.app.api;

import java.io.IOException;

/**
 * A failed request or an error reply, with its code: the server's code, or 0 parse error,
 * 1 unknown host, 6 timeout, 7 connect failure, -99 anything else.
 */
public class NetErrorException extends IOException {
    private final int code;

    public NetErrorException(String message, int code) {
        super(message);
        this.code = code;
    }

    public NetErrorException(Throwable cause, int code) {
        super(cause != null ? cause.getMessage() : null, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package cn.obranor.app;

import java.util.HashMap;
import java.util.Map;

/**
 * EventBus payload. Every subscriber receives every event, so each getter returns an empty value
 * (never null) when the event was built with another constructor.
 */
public class MessageEvent {
    private final String message;
    private final Map<String, Object> data;
    private final String[] strings;

    public MessageEvent(String message) {
        this(message, null, null);
    }

    public MessageEvent(Map<String, Object> data) {
        this(null, data, null);
    }

    public MessageEvent(String[] strings) {
        this(null, null, strings);
    }

    private MessageEvent(String message, Map<String, Object> data, String[] strings) {
        this.message = message != null ? message : "";
        this.data = data != null ? data : new HashMap<String, Object>();
        this.strings = strings != null ? strings : new String[0];
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String[] getStrings() {
        return strings;
    }
}

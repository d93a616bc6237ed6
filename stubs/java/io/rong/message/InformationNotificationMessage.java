// Small working replacement of the IM SDK's information notification: a message text plus an extra string.
package io.rong.message;

import java.util.Map;

import io.rong.imlib.model.MessageContent;

public class InformationNotificationMessage extends MessageContent {
    private final String message;
    private String extra;

    private InformationNotificationMessage(String message) {
        this.message = message;
    }

    public static InformationNotificationMessage obtain(String message) {
        return new InformationNotificationMessage(message);
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    protected void write(Map<String, String> map) {
        map.put("type", "info");
        put(map, "msg", message);
        put(map, "extra", extra);
    }
}

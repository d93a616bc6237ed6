// Small working replacement of the IM SDK's text message.
package io.rong.message;

import java.util.Map;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
    /**
     * Final here; the SDK's TextMessage also offers setContent.
     */
    private final String content;

    private TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }

    @Override
    protected void write(Map<String, String> map) {
        map.put("type", "text");
        put(map, "text", content);
    }
}

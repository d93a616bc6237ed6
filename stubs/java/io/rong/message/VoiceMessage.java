// Small working replacement of the IM SDK's voice message: a sound file (local file:// when sent, the served
// copy's URL when received) and its length in seconds.
package io.rong.message;

import android.net.Uri;

import java.util.Map;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
    private final Uri uri;
    private final int duration;

    private VoiceMessage(Uri uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        return new VoiceMessage(uri, duration);
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    protected void write(Map<String, String> map) {
        map.put("type", "voice");
        put(map, "uri", uri);
        put(map, "dur", duration);
    }
}

// Small working replacement of the IM SDK's image message: a thumbnail, the local picture (sender side) and the
// served copy's URL (set once uploaded).
package io.rong.message;

import android.net.Uri;

import java.util.Map;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private final Uri thumUri;
    private final Uri localUri;
    private Uri remoteUri;

    private ImageMessage(Uri thumUri, Uri localUri) {
        this.thumUri = thumUri;
        this.localUri = localUri;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return new ImageMessage(thumUri, localUri);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    @Override
    protected void write(Map<String, String> map) {
        map.put("type", "image");
        put(map, "thumb", thumUri);
        put(map, "local", localUri);
        put(map, "remote", remoteUri);
    }
}

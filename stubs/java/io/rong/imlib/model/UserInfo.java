// Small working replacement of the IM SDK's user info: the sender's id, name and portrait carried inside a message.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String userId;
    private String name;
    private final Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}

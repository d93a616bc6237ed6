// Small working replacement of the IM SDK's message content: each kind writes itself to a flat string map,
// the one form used on the wire (the backend replacement's /im/ endpoints) and in parcels.
package io.rong.imlib.model;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * Unlike the SDK class, which implements Parcelable and declares an abstract encode() returning
 * bytes, this stub has neither; subclasses serialize only through write(), and fromMap reads them
 * back.
 */
public abstract class MessageContent {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** Puts the kind ("type") and the fields of this content into the map. */
    protected abstract void write(Map<String, String> map);

    public Map<String, String> toMap() {
        Map<String, String> map = new LinkedHashMap<>();
        write(map);
        if (userInfo != null) {
            map.put("uid", userInfo.getUserId());
            map.put("uname", userInfo.getName());
            map.put("uportrait", userInfo.getPortraitUri() == null ? "" : userInfo.getPortraitUri().toString());
        }
        return map;
    }

    public static MessageContent fromMap(Map<String, String> map) {
        String type = String.valueOf(map.get("type"));
        MessageContent content;
        if (type.equals("voice")) {
            content = VoiceMessage.obtain(uri(map.get("uri")), parse(map.get("dur")));
        } else if (type.equals("image")) {
            content = ImageMessage.obtain(uri(map.get("thumb")), uri(map.get("local")));
            ((ImageMessage) content).setRemoteUri(uri(map.get("remote")));
        } else if (type.equals("info")) {
            content = InformationNotificationMessage.obtain(map.get("msg"));
            ((InformationNotificationMessage) content).setExtra(map.get("extra"));
        } else {
            content = TextMessage.obtain(map.get("text"));
        }
        if (map.get("uid") != null) {
            String portrait = map.get("uportrait");
            content.setUserInfo(new UserInfo(map.get("uid"), map.get("uname"), Uri.parse(portrait == null ? "" : portrait)));
        }
        return content;
    }

    protected static void put(Map<String, String> map, String key, Object value) {
        if (value != null) {
            map.put(key, value.toString());
        }
    }

    private static Uri uri(String s) {
        return s == null ? null : Uri.parse(s);
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

// Small working replacement of the IM SDK's message: a Parcelable (the app puts it in broadcast intents) whose
// content travels as its flat string map.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries only id, target, direction, sent status, time and the content's string map. The SDK's
 * message also has fields such as the sender id, object name, received status and extra, none of
 * which exist or are parcelled here.
 */
public class Message implements Parcelable {
    public enum MessageDirection {
        SEND, RECEIVE
    }

    public enum SentStatus {
        SENDING, FAILED, SENT, RECEIVED, READ
    }

    private int messageId;
    private final String targetId;
    private final MessageDirection messageDirection;
    private volatile SentStatus sentStatus;
    private long sentTime;
    private final MessageContent content;

    public Message(int messageId, String targetId, MessageDirection direction, SentStatus status,
                   long sentTime, MessageContent content) {
        this.messageId = messageId;
        this.targetId = targetId;
        this.messageDirection = direction;
        this.sentStatus = status;
        this.sentTime = sentTime;
        this.content = content;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /** For a private chat: the other party, i.e. the sender of a received message. */
    public String getTargetId() {
        return targetId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public MessageContent getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(messageId);
        out.writeString(targetId);
        out.writeInt(messageDirection.ordinal());
        out.writeInt(sentStatus.ordinal());
        out.writeLong(sentTime);
        Map<String, String> map = content.toMap();
        out.writeInt(map.size());
        for (Map.Entry<String, String> e : map.entrySet()) {
            out.writeString(e.getKey());
            out.writeString(e.getValue());
        }
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            int id = in.readInt();
            String target = in.readString();
            MessageDirection direction = MessageDirection.values()[in.readInt()];
            SentStatus status = SentStatus.values()[in.readInt()];
            long time = in.readLong();
            Map<String, String> map = new LinkedHashMap<>();
            for (int n = in.readInt(); n > 0; n--) {
                map.put(in.readString(), in.readString());
            }
            return new Message(id, target, direction, status, time, MessageContent.fromMap(map));
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}

// Small working replacement of the IM SDK's conversation: one chat partner with its unread count and latest message.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE
    }

    private int unreadMessageCount;
    private final long sentTime;
    private final MessageContent latestMessage;

    public Conversation(int unreadMessageCount, long sentTime, MessageContent latestMessage) {
        this.unreadMessageCount = unreadMessageCount;
        this.sentTime = sentTime;
        this.latestMessage = latestMessage;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int count) {
        unreadMessageCount = count;
    }

    public long getSentTime() {
        return sentTime;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }
}

package com.dordetia.myflight.Utils.object;

import java.util.List;

/**
 * The inbox answer: the messages of the asked type and how many of all messages are unread.
 */
public class InboxMessageList {
    private List<InboxMessageEntity> messages;
    private int unreadCount;

    public List<InboxMessageEntity> getMessages() {
        return messages;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}

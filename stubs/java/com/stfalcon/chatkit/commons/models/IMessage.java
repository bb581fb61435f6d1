// Stand-in for chatkit's IMessage (the app's fork, not served): what the message list reads from a message.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {

    String getId();

    String getMessage();

    IUser getUser();

    Date getCreatedAt();
}

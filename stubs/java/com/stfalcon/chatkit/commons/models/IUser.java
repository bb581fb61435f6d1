// Stand-in for chatkit's IUser (the app's fork, not served): the sender of a message.
package com.stfalcon.chatkit.commons.models;

public interface IUser {

    String getId();

    /** Handed to the ImageLoader for the sender's picture; null shows none. */
    String getAvatar();
}

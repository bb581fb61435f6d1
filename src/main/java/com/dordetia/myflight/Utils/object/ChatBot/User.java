package com.dordetia.myflight.Utils.object.ChatBot;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * A chat participant: "0" the user, "1" the bot. The bot's picture is the "avatar" marker the
 * chat's ImageLoader draws as the app icon.
 */
public class User implements IUser {

    private String id;

    public User(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getAvatar() {
        return "1".equals(id) ? "avatar" : null;
    }
}

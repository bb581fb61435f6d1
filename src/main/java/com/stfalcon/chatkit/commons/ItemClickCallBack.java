/*
 * Callback that hands a listener the whole respond entry that was clicked.
 */
package com.stfalcon.chatkit.commons;

import com.stfalcon.chatkit.commons.models.ChatBotRespondObject;

/**
 * Items CallBack
 */

public interface ItemClickCallBack {
    void ItemOnClick(ChatBotRespondObject.RespondsBean respondsBean);
}

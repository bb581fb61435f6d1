/*
 * Callback that hands a listener the clicked button together with the element card holding it.
 */
package com.stfalcon.chatkit.commons;

import com.stfalcon.chatkit.commons.models.ChatBotRespondObject;

/**
 * Buttons CallBack
 */

public interface ButtonClickCallBack {

    void ButtonOnClick(ChatBotRespondObject.RespondsBean.ElementsBean elementsBean, ChatBotRespondObject.RespondsBean.ElementsBean.ButtonsBean button);
}

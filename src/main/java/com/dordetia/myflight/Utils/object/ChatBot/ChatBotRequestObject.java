/*
 * Carries one chatbot request, the chat session ID, device ID and user input, all set by the
 * constructor and each replaceable through its own setter.
 */
package com.dordetia.myflight.Utils.object.ChatBot;

public class ChatBotRequestObject {
    private String Chat_Session_ID;
    private String Device_ID;
    private String Input;

    /**
     * Stores each argument as given, with no null or blank check, so the getters return exactly
     * what was passed here or set later.
     */
    public ChatBotRequestObject(String Chat_Session_ID, String Device_ID, String Input){
        this.Chat_Session_ID = Chat_Session_ID;
        this.Device_ID = Device_ID;
        this.Input = Input;

    }

    public String getChat_Session_ID() {
        return Chat_Session_ID;
    }

    public void setChat_Session_ID(String chat_Session_ID) {
        Chat_Session_ID = chat_Session_ID;
    }

    public String getDevice_ID() {
        return Device_ID;
    }

    public void setDevice_ID(String device_ID) {
        Device_ID = device_ID;
    }

    public String getInput() {
        return Input;
    }

    public void setInput(String input) {
        Input = input;
    }
}

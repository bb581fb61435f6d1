/*
 * Adapts a chatbot or user message to ChatKit's message interfaces so ChatKit view holders can
 * read text, media and template data from one object. The media getters read optional Image, Audio
 * and Video attachments and return null when none is attached. The template getters serialize the
 * element list or the whole RespondsBean to JSON with Gson on each call. The button template view
 * holder turns that JSON back into a RespondsBean, so whatever is passed to setRespondsBean must
 * survive a Gson round trip. Constructors set identity, sender, text and response type;
 * attachments and templates are set afterwards through setters.
 */
package com.dordetia.myflight.Utils.object.ChatBot;

import com.google.gson.Gson;
import com.stfalcon.chatkit.commons.models.ChatBotRespondObject;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;
import java.util.List;

public class Message implements IMessage, MessageContentType.Image, MessageContentType.Audio, MessageContentType.Video,
        MessageContentType.RespondType, MessageContentType.GenericTemplate, MessageContentType.FlightTemplate, MessageContentType.ButtonTemplate {
    /**
     * Attachments are never set by a constructor, so each stays null, and its getImage*, getAudio*
     * or getVideo* methods return null, until the matching setter is called.
     */
    private Image image;
    private Audio audio;
    private Video video;

    private String id;
    private String message;
    private Date createdAt;
    private User user;

    /**
     * Returned unchanged by getRespondType; view holder selection can rely on it, so it should
     * agree with the template data set on this message.
     */
    private int respondType;
    private List<ChatBotRespondObject.RespondsBean.ElementsBean> elementsBeans;
    private String date;

    /**
     * Source of getRespondsTemplateJson; the button template view holder rebuilds its content from
     * that JSON.
     */
    private ChatBotRespondObject.RespondsBean mRespondsBean;

    public void setRespondType(int respondType) {
        this.respondType = respondType;
    }

    public ChatBotRespondObject.RespondsBean getRespondsBean() {
        return mRespondsBean;
    }

    public void setRespondsBean(ChatBotRespondObject.RespondsBean respondsBean) {
        this.mRespondsBean = respondsBean;
    }

    /**
     * Delegates with createdAt set to the moment this object is constructed.
     */
    public Message(String date, String id, User user, String text,int respondType) {
        this(date,id, user, text, new Date(),respondType);
    }

    public Message(String date, String id, User user, String text, Date createdAt,int respondType) {
        this.date = date;
        this.id = id;
        this.message = text;
        this.user = user;
        this.createdAt = createdAt;
        this.respondType = respondType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Image getImage() {
        return image;
    }

    public Audio getAudio() {
        return audio;
    }

    public List<ChatBotRespondObject.RespondsBean.ElementsBean> getElementsBeans() {
        return elementsBeans;
    }

    public void setElementsBeans(List<ChatBotRespondObject.RespondsBean.ElementsBean> elementsBeans) {
        this.elementsBeans = elementsBeans;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public String getImageUrl() {
        // Image has no getters, so its private fields are read directly, which Java allows from
        // the enclosing class.
        return image == null ? null : image.url;
    }

    @Override
    public String getImageShape() {
        return image == null ? null : image.imageShape;
    }

    @Override
    public String getImageName() {
        return image == null ? null : image.name;
    }

    @Override
    public String getVideoUrl() {
        return video == null ? null : video.getUrl();
    }

    @Override
    public String getVideoName() {
        return video == null ? null : video.getName();
    }

    @Override
    public String getVideoDuration() {
        return video == null ? null : video.getDuration();
    }

    @Override
    public String getAudioUrl() {
        return audio == null ? null : audio.getUrl();
    }

    @Override
    public String getAudioName() {
        return audio == null ? null : audio.getName();
    }

    @Override
    public String getAudioDuration() {
        return audio == null ? null : audio.getDuration();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    @Override
    public int getRespondType() {
        return respondType;
    }

    @Override
    public String getGenericTemplateJson() {

        // A null list gives null, while an empty list still serializes, to "[]"; a new Gson
        // instance is made on every call, so repeated binds re-serialize the whole list.
        return getElementsBeans() == null
                ? null : new Gson().toJson(getElementsBeans());
    }


    @Override
    public String getFlightTemplateJson() {

        // Serializes the same element list as getGenericTemplateJson, so both methods return
        // identical JSON for one message.
        return getElementsBeans() == null
                ? null : new Gson().toJson(getElementsBeans());
    }

    @Override
    public String getRespondsTemplateJson() {
        // A message with no RespondsBean set yields null here instead of a JSON object.
        return getRespondsBean() == null
                ? null : new Gson().toJson(getRespondsBean());
    }

    /**
     * Always reports "Sent", whatever the message's content or state.
     */
    public String getStatus() {
        return "Sent";
    }

    /**
     * Holds one audio attachment; its fields are set only in the constructor and read through its
     * getters.
     */
    public static class Audio {
        private String url;
        private String name;
        private String duration;

        public Audio(String url, String name, String duration) {
            this.url = url;
            this.name = name;
            this.duration = duration;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getDuration() {
            return duration;
        }
    }

    /**
     * Has no getters; Message's getImageUrl, getImageShape and getImageName read its fields
     * directly.
     */
    public static class Image {

        private String url;
        private String imageShape;
        private String name;

        public Image(String url,String imageShape,String name) {
            this.url = url;
            this.imageShape = imageShape;
            this.name = name;

        }

    }


    /**
     * Holds one video attachment; its fields are set only in the constructor and read through its
     * getters.
     */
    public static class Video {

        private String url;
        private String name;
        private String duration;

        public Video(String url, String name, String duration) {
            this.url = url;
            this.name = name;
            this.duration = duration;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getDuration() {
            return duration;
        }
    }
}

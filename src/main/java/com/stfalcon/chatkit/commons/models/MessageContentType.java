package com.stfalcon.chatkit.commons.models;

/**
 * Message kinds. A message implements the sub-interfaces that match the content it carries.
 */
public interface MessageContentType extends IMessage {
    /**
     * For messages that carry a respond type.
     */
    interface RespondType extends IMessage {
        int getRespondType();
    } /*
     * For image message
     * */
    interface Image extends IMessage {

        /**
         * Returns image URL
         *
         * @return image URL
         */
        String getImageUrl();

        /**
         * Returned as a String, while the response beans hold Image_Shape as an int.
         */
        String getImageShape();

        String getImageName();
    }

    /*
     * For audio message
     * */
    interface Audio extends IMessage {

        /**
         * Returns Audio URL
         *
         * @return Audio URL
         */
        String getAudioUrl();


        /**
         * A String with no unit stated here.
         */
        String getAudioDuration();

        String getAudioName();
    }

    /*
     * For video message
     * */
    interface Video extends IMessage {

        /**
         * Returns Video URL
         *
         * @return Video URL
         */
        String getVideoUrl();


        String getVideoDuration();

        String getVideoName();
    }

    interface ButtonTemplate extends IMessage {
        /**
         * Template messages carry their data as JSON text, not as parsed beans.
         */
        String getRespondsTemplateJson();
    }

    interface GenericTemplate extends IMessage {
        String getGenericTemplateJson();
    }

    interface FlightTemplate extends IMessage {
        String getFlightTemplateJson();
    }
}

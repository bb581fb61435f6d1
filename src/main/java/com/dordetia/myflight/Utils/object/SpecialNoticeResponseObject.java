/*
 * Holds a reply with a Result status block of code and messages, plus a list of notice items. Each
 * item has an id, a title, content and messages.
 */
package com.dordetia.myflight.Utils.object;

import java.util.ArrayList;

public class SpecialNoticeResponseObject {


        public Result result;
        public ArrayList<Data> data;

        public static class Result {

            public String resultCode;
            public String message;
            public String userMessage;
        }

        public static class Data {

            public String lastUpdated;
            public String itemId;
            public String title;
            public String content;
            public String message;
            public String originalMessage;

            /**
             * Starts false on every new Data and is never set from the other fields.
             */
            public boolean read = false;

        }

}

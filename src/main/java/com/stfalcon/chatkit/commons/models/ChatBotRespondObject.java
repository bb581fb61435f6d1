/*
 * Plain data holder for one chatbot reply: a session id, a list of quick reply options and a list
 * of respond entries. Each respond may carry its own buttons and a list of elements, and each
 * element may carry further buttons. All three levels use the same nested ButtonsBean type. The
 * classes only store and return values, with no checks, so unset strings and lists stay null, ints
 * stay 0 and booleans stay false. Getters hand back the stored list itself, so a caller that edits
 * a returned list changes this object.
 */
package com.stfalcon.chatkit.commons.models;

import java.util.List;

/**
 * Root of the reply; it holds no logic beyond its accessors.
 */
public class ChatBotRespondObject {
   /**
    * Session identifier as received; null until set.
    */
   private String Chat_Session_ID;
   /**
    * Quick reply options attached to the whole reply rather than to a single respond; null when
    * none were set.
    */
   private List<QuickRepliesBean> Quick_Replies;
   /**
    * Respond entries of the reply; an empty list and a null list are kept as distinct values.
    */
   private List<RespondsBean> Responds;

    public String getChat_Session_ID() {
        return Chat_Session_ID;
    }

    public void setChat_Session_ID(String chat_Session_ID) {
        Chat_Session_ID = chat_Session_ID;
    }

    public List<QuickRepliesBean> getQuick_Replies() {
        return Quick_Replies;
    }

    public void setQuick_Replies(List<QuickRepliesBean> quick_Replies) {
        Quick_Replies = quick_Replies;
    }

    public List<RespondsBean> getResponds() {
        return Responds;
    }

    public void setResponds(List<RespondsBean> responds) {
        Responds = responds;
    }

    /**
     * One respond entry. Respond_Type is a bare int whose values are not defined here, and an
     * entry only fills the fields its type needs, leaving the rest at their defaults.
     */
    public static class RespondsBean {

        private int Respond_Type;
        private String Text;
        private int Location_Type;
        private String Location_ID;
        /**
         * Unlike the other fields this one is public, so direct writes and setButtons both replace
         * the same reference.
         */
        public List<ElementsBean.ButtonsBean> Buttons;
        private List<ElementsBean> Elements;
        private String Name;
        private String URL;
        /**
         * Shape code for the respond image, kept as an int with no range check.
         */
        private int Image_Shape;
        /**
         * Defaults to false when never set.
         */
        private boolean Location_Map;

        public boolean isLocation_Map() {
            return Location_Map;
        }

        public void setLocation_Map(boolean location_Map) {
            Location_Map = location_Map;
        }

        public int getLocation_Type() {
            return Location_Type;
        }

        public void setLocation_Type(int location_Type) {
            Location_Type = location_Type;
        }

        public String getLocation_ID() {
            return Location_ID;
        }

        public void setLocation_ID(String location_ID) {
            Location_ID = location_ID;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public int getImage_Shape() {
            return Image_Shape;
        }

        public void setImage_Shape(int image_Shape) {
            Image_Shape = image_Shape;
        }

        public int getRespond_Type() {
            return Respond_Type;
        }

        public void setRespond_Type(int Respond_Type) {
            this.Respond_Type = Respond_Type;
        }

        public String getText() {
            return Text;
        }

        public void setText(String Text) {
            this.Text = Text;
        }

        public List<ElementsBean> getElements() {
            return Elements;
        }

        public void setElements(List<ElementsBean> Elements) {
            this.Elements = Elements;
        }

        public List<ElementsBean.ButtonsBean> getButtons() {
            return Buttons;
        }

        public void setButtons(List<ElementsBean.ButtonsBean> Buttons) {
            this.Buttons = Buttons;
        }

        /**
         * One element inside a respond, such as a card. It carries image, title and content,
         * location data, flight details and its own buttons, with the same defaults as its parent.
         */
        public static class ElementsBean {

            private String Image_URL;
            private int Image_Shape;
            private String Title;
            private String Content;

            private String Location_ID;
            private List<ButtonsBean> Buttons;
            private String Flight_ID;
            private String Flight_Type;
            private String Flight_Number;
            private String Flight_Schedule;
            private boolean Location_Map;

            /**
             * Read separately from the parent respond's Location_Map, so the two flags can differ.
             */
            public boolean isLocation_Map() {
                return Location_Map;
            }

            public void setLocation_Map(boolean location_Map) {
                Location_Map = location_Map;
            }

            /**
             * Declared among the methods; field order has no effect in Java, and the field still
             * starts at 0.
             */
            private int Location_Type;

            public void setLocation_Type(int location_Type) {
                Location_Type = location_Type;
            }

            public void setLocation_ID(String location_ID) {
                Location_ID = location_ID;
            }

            /**
             * The getter is named after the field isSave, while the setter drops the prefix and
             * becomes setSave.
             */
            public boolean isSave() {
                return isSave;
            }

            public void setSave(boolean save) {
                isSave = save;
            }

            /**
             * Stays false until setSave is called.
             */
            private boolean isSave;

            public String getFlight_ID() {
                return Flight_ID;
            }

            public void setFlight_ID(String flight_ID) {
                Flight_ID = flight_ID;
            }

            public String getImage_URL() {
                return Image_URL;
            }

            public void setImage_URL(String Image_URL) {
                this.Image_URL = Image_URL;
            }

            public int getImage_Shape() {
                return Image_Shape;
            }

            public void setImage_Shape(int Image_Shape) {
                this.Image_Shape = Image_Shape;
            }

            public String getTitle() {
                return Title;
            }

            public void setTitle(String Title) {
                this.Title = Title;
            }

            public String getContent() {
                return Content;
            }

            public void setContent(String Content) {
                this.Content = Content;
            }

            public String getFlight_Type() {
                return Flight_Type;
            }

            public void setFlight_Type(String flight_Type) {
                Flight_Type = flight_Type;
            }

            public String getFlight_Number() {
                return Flight_Number;
            }

            public void setFlight_Number(String flight_Number) {
                Flight_Number = flight_Number;
            }

            public String getFlight_Schedule() {
                return Flight_Schedule;
            }

            public void setFlight_Schedule(String flight_Schedule) {
                Flight_Schedule = flight_Schedule;
            }

            public List<ButtonsBean> getButtons() {
                return Buttons;
            }

            public void setButtons(List<ButtonsBean> Buttons) {
                this.Buttons = Buttons;
            }

            /**
             * Returns the int boxed as an Integer, so callers must cast or unbox it; an unset
             * value comes back as Integer 0, not null.
             */
            public Object getLocation_Type() {
                return Location_Type;
            }

            /**
             * Returns the stored String typed as Object; it is null when never set, so casting is
             * safe but dereferencing is not.
             */
            public Object getLocation_ID() {
                return Location_ID;
            }

            /**
             * A button attached either to a respond (through its Buttons field) or to an element.
             * Text is the label, Content the value it carries, and Button_Type a bare int that
             * selects its behaviour elsewhere.
             */
            public static class ButtonsBean {

                private String Text;
                private int Button_Type;
                private String Content;
                private int Location_Type;
                private String Location_ID;

                /**
                 * Two extra labels stored next to Text; this class never chooses between them.
                 */
                private String Text_Track;
                private String Text_Untrack;

                public String getText_Track() {
                    return Text_Track;
                }

                public void setText_Track(String text_Track) {
                    Text_Track = text_Track;
                }

                public String getText_Untrack() {
                    return Text_Untrack;
                }

                public void setText_Untrack(String text_Untrack) {
                    Text_Untrack = text_Untrack;
                }

                public int getLocation_Type() {
                    return Location_Type;
                }

                public void setLocation_Type(int location_Type) {
                    Location_Type = location_Type;
                }

                public String getLocation_ID() {
                    return Location_ID;
                }

                public void setLocation_ID(String location_ID) {
                    Location_ID = location_ID;
                }

                public int getButton_Type() {
                    return Button_Type;
                }

                public void setButton_Type(int Button_Type) {
                    this.Button_Type = Button_Type;
                }

                public String getText() {
                    return Text;
                }

                public void setText(String Text) {
                    this.Text = Text;
                }

                public String getContent() {
                    return Content;
                }

                public void setContent(String Content) {
                    this.Content = Content;
                }
            }
        }
    }

        /**
         * Static member of the outer reply class, not of RespondsBean. It pairs a visible label in
         * Text with the value in Content.
         */
        public static class QuickRepliesBean {

        private String Text;
        private String Content;

        public String getText() {
            return Text;
        }

        public void setText(String Text) {
            this.Text = Text;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }
    }


}

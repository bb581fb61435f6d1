package com.dordetia.myflight.Utils.object.BaggageRespone;

import java.util.List;

/**
 * Reply to checking tag names or sending a verification code: 0 ok, 603 name taken, 628 tags that
 * cannot be registered, 701 no tags for the email.
 */
public class BaggageValidNameResponse {

    private ResultEntity result;
    private int status;

    public ResultEntity getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public class ResultEntity {
        private String msg;

        public String getMsg() {
            return msg;
        }

        private TagsEntity tags;

        public TagsEntity getTags() {
            return tags;
        }

        /**
         * Tags that cannot be registered: is_used holds tags registered to another owner, is_lost
         * tags reported lost.
         */
        public class TagsEntity {
            private List<TagEntity> is_used;
            private List<TagEntity> is_lost;

            public List<TagEntity> getIs_used() {
                return is_used;
            }

            public List<TagEntity> getIs_lost() {
                return is_lost;
            }

            public class TagEntity {
                private String tag_code;

                public String getTag_code() {
                    return tag_code;
                }
            }
        }
    }
}

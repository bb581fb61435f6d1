/*
 * Serializable holder pairing one email with a list of tag entries, each a tag name and a tag
 * code, exposed through setters and getters.
 */
package com.dordetia.myflight.Utils.object;

import java.io.Serializable;
import java.util.List;

public class LuggageTagRegisterBean implements Serializable {
    private String email;
    private List<TagAndRemarkEntity> tagAndRemark;

    public void setTagAndRemark(List<TagAndRemarkEntity> tagAndRemark) {
        this.tagAndRemark = tagAndRemark;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<TagAndRemarkEntity> getTagAndRemark() {
        return tagAndRemark;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Non-static inner class: each instance needs an enclosing LuggageTagRegisterBean to be
     * created, written as outer.new TagAndRemarkEntity(), and Java serialization writes that
     * enclosing instance along with it.
     */
    public class TagAndRemarkEntity implements Serializable {
        private String tag_name;
        private String tag_code;

        public void setTag_name(String tag_name) {
            this.tag_name = tag_name;
        }

        public void setTag_code(String tag_code) {
            this.tag_code = tag_code;
        }

        public String getTag_name() {
            return tag_name;
        }

        public String getTag_code() {
            return tag_code;
        }
    }
}

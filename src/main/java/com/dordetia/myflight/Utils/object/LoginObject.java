package com.dordetia.myflight.Utils.object;

/**
 * Reply of the member server's logins (password or third party): the session token and the
 * member's profile.
 */
public class LoginObject extends HttpResult<LoginObject.DataBean> {

    public static class DataBean {
        private String token;
        private ProfileObject.DataBean profileDetailOutObject;

        public String getToken() {
            return token;
        }

        public ProfileObject.DataBean getProfileDetailOutObject() {
            return profileDetailOutObject;
        }
    }
}

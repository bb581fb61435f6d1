package com.dordetia.myflight.Utils.object;

/**
 * Reply of the member server's fingerprint binding: the link token the device keeps for the
 * member.
 */
public class BoundThirdToken extends HttpResult<BoundThirdToken.DataBean> {

    public static class DataBean {
        private String LINKTOKEN;

        public String getLINKTOKEN() {
            return LINKTOKEN;
        }
    }
}

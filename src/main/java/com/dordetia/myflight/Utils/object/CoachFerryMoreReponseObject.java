/*
 * Holds a status string and one result with title, detail, image and remark text.
 */
package com.dordetia.myflight.Utils.object;

public class CoachFerryMoreReponseObject {

    public static class Result{
        public String title;
        public String detail;
        public String image;
        public String remark;
    }

    public Result result;
    public String status;
}

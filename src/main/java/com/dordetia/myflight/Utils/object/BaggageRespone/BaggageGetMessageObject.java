package com.dordetia.myflight.Utils.object.BaggageRespone;

/**
 * The service outage window (yyyy-MM-dd HH:mm:ss) and the message shown for flights inside it.
 */
public class BaggageGetMessageObject {

    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public class ResultEntity {
        private String service_outage_start_time;

        public String getService_outage_start_time() {
            return service_outage_start_time;
        }

        private String service_outage_end_time;

        public String getService_outage_end_time() {
            return service_outage_end_time;
        }

        private String message;

        public String getMessage() {
            return message;
        }
    }
}

/*
 * The reply is a tree under result. It holds two flag-and-text pairs (enable with enable_message,
 * showMessage with message), a lastUpdatedTime and three branches. carpark holds carpark1 and
 * carpark2, plus carpark4 split into indoor and outdoor. carpark3 holds taxi and lgv. content
 * holds an image and a list of detail texts. Every space figure is a SpaceBean whose hourly and
 * daily values are text to show, not numbers. No constructor or setter assigns any field, so a
 * branch not filled in reads as null, false or 0.
 */
package com.dordetia.myflight.Utils.object;

import java.util.List;

/**
 * The CMS car park information (api/content/GetCarParkInfo): space availability per car park,
 * the notices shown above it and the introduction below it.
 */
public class CarParkSpaceEntity {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    /**
     * The class does not link the flags to their texts; a caller decides whether enable_message or
     * message is shown.
     */
    public static class ResultBean {
        private boolean enable;
        private String enable_message;
        private boolean showMessage;
        private String message;
        /**
         * A long with no unit given in this class; any conversion to a date is up to the caller.
         */
        private long lastUpdatedTime;
        private CarparkBean carpark;
        private Carpark3Bean carpark3;
        private ContentBean content;

        public boolean isEnable() {
            return enable;
        }

        public String getEnable_message() {
            return enable_message;
        }

        public boolean isShowMessage() {
            return showMessage;
        }

        public String getMessage() {
            return message;
        }

        public long getLastUpdatedTime() {
            return lastUpdatedTime;
        }

        public CarparkBean getCarpark() {
            return carpark;
        }

        public Carpark3Bean getCarpark3() {
            return carpark3;
        }

        public ContentBean getContent() {
            return content;
        }
    }

    /** Hourly and daily spaces of one car park or zone, as the text to show. */
    public static class SpaceBean {
        private String hourly;
        private String daily;

        public String getHourly() {
            return hourly;
        }

        public String getDaily() {
            return daily;
        }
    }

    public static class CarparkBean {
        private SpaceBean carpark1;
        private SpaceBean carpark2;
        private Carpark4Bean carpark4;

        public SpaceBean getCarpark1() {
            return carpark1;
        }

        public SpaceBean getCarpark2() {
            return carpark2;
        }

        public Carpark4Bean getCarpark4() {
            return carpark4;
        }
    }

    /**
     * Carpark 4 is split into indoor and outdoor zones instead of having a single SpaceBean.
     */
    public static class Carpark4Bean {
        private SpaceBean indoor;
        private SpaceBean outdoor;

        public SpaceBean getIndoor() {
            return indoor;
        }

        public SpaceBean getOutdoor() {
            return outdoor;
        }
    }

    /**
     * carpark3 sits directly under ResultBean, not inside CarparkBean, and holds the taxi and lgv
     * figures.
     */
    public static class Carpark3Bean {
        private SpaceBean taxi;
        private SpaceBean lgv;

        public SpaceBean getTaxi() {
            return taxi;
        }

        public SpaceBean getLgv() {
            return lgv;
        }
    }

    public static class ContentBean {
        private String image;
        private List<ContentsBean> contents;

        public String getImage() {
            return image;
        }

        public List<ContentsBean> getContents() {
            return contents;
        }
    }

    /**
     * Each entry holds one detail text, kept in the order of the contents list.
     */
    public static class ContentsBean {
        private String detail;

        public String getDetail() {
            return detail;
        }
    }
}

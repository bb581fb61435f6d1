/*
 * Models a nested baggage-setup reply: an integer status plus a ResultEntity holding an email, a
 * new-device flag and tag information. Tag information splits into airline entries and other
 * entries. Each airline entry is a flight carrying its own list of tags, and each other entry is a
 * tag with no flight fields. Every nested type is a non-static inner class, so each instance is
 * tied to an enclosing instance and is built as outer.new Inner(). The types only store and return
 * values; none checks, copies or derives anything, so a list a caller gets back is the very list
 * the entity holds.
 */
package com.dordetia.myflight.Utils.object.BaggageRespone;

import java.io.Serializable;
import java.util.List;

/**
 * Outer reply object; status and result are private and reached only through the getters and
 * setters below.
 */
public class BaggageSetupObject {

    /**
     * Stays null until setResult is called; getResult hands back whatever was last set, including
     * null.
     */
    private ResultEntity result;
    /**
     * Defaults to 0 when never set; no range is enforced here.
     */
    private int status;

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ResultEntity getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    /**
     * As an inner class it can only be created through an enclosing BaggageSetupObject, for
     * example setup.new ResultEntity().
     */
    public class ResultEntity implements Serializable {
        private Tag_infoEntity tag_info;
        private String email;
        /**
         * Defaults to false; it is read through getNew_device rather than an is-prefixed getter,
         * unlike the other boolean fields in this file.
         */
        private boolean new_device;

        public boolean getNew_device() {
            return new_device;
        }

        public void setNew_device(boolean new_device) {
            this.new_device = new_device;
        }

        public void setTag_info(Tag_infoEntity tag_info) {
            this.tag_info = tag_info;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public Tag_infoEntity getTag_info() {
            return tag_info;
        }

        public String getEmail() {
            return email;
        }

        /**
         * Groups tags in two lists; either stays null until its setter runs, so readers should
         * expect null as well as an empty list.
         */
        public class Tag_infoEntity implements Serializable {
            private List<AirlineEntity> airline;
            private List<OtherEntity> other;

            public void setOther(List<OtherEntity> other) {
                this.other = other;
            }

            public void setAirline(List<AirlineEntity> airline) {
                this.airline = airline;
            }

            public List<OtherEntity> getOther() {
                return other;
            }

            public List<AirlineEntity> getAirline() {
                return airline;
            }

            /**
             * One flight entry: its number, id, scheduled date in two string forms and a landed
             * flag, plus the tags listed under it.
             */
            public class AirlineEntity implements Serializable {
                /**
                 * Kept as a separate string beside scheduled_date; nothing here converts one into
                 * the other.
                 */
                private String scheduled_date_format;
                private List<ListEntity> list;
                private String scheduled_date;
                private String flight_no;
                private String flight_id;
                /**
                 * Defaults to false; its getter is isFlight_isAfterLanded, which repeats the is
                 * prefix.
                 */
                private boolean flight_isAfterLanded;

                public boolean isFlight_isAfterLanded() {
                    return flight_isAfterLanded;
                }

                public void setFlight_isAfterLanded(boolean flight_isAfterLanded) {
                    this.flight_isAfterLanded = flight_isAfterLanded;
                }

                public String getFlight_id() {
                    return flight_id;
                }

                public void setFlight_id(String flight_id) {
                    this.flight_id = flight_id;
                }

                public String getScheduled_date_format() {
                    return scheduled_date_format;
                }

                public void setScheduled_date_format(String scheduled_date_format) {
                    this.scheduled_date_format = scheduled_date_format;
                }

                public String getScheduled_date() {
                    return scheduled_date;
                }

                public void setScheduled_date(String scheduled_date) {
                    this.scheduled_date = scheduled_date;
                }

                public void setFlight_no(String flight_no) {
                    this.flight_no = flight_no;
                }

                public void setList(List<ListEntity> list) {
                    this.list = list;
                }

                public String getFlight_no() {
                    return flight_no;
                }

                /**
                 * Returns the held list itself, so adding or removing through it changes this
                 * entry.
                 */
                public List<ListEntity> getList() {
                    return list;
                }

                /**
                 * One tag under a flight; it repeats flight_no, flight_id and scheduled_date from
                 * its AirlineEntity, and nothing here keeps the two copies equal.
                 */
                public class ListEntity implements Serializable {
                    private String tag_code;
                    private String flight_no;
                    private String tag_name;
                    /**
                     * Defaults to false when never set.
                     */
                    private boolean bind_flight;
                    private String tag_id;
                    private String id;
                    private String scheduled_date;
                    private String flight_id;
                    /**
                     * The tag's state is stored twice, as text in status and as a number in
                     * status_code; each has its own setter and neither is derived from the other.
                     */
                    private String status;
                    private int status_code;
                    /**
                     * flight_prefix holds plain strings while flight_prefix_select holds
                     * BaggageMappingObject.Values; the two lists are set separately and may differ
                     * in length or be null.
                     */
                    private List<String> flight_prefix;
                    private List<BaggageMappingObject.Values> flight_prefix_select;

                    public String getFlight_id() {
                        return flight_id;
                    }

                    public void setFlight_id(String flight_id) {
                        this.flight_id = flight_id;
                    }

                    public void setTag_code(String tag_code) {
                        this.tag_code = tag_code;
                    }

                    public void setFlight_no(String flight_no) {
                        this.flight_no = flight_no;
                    }

                    public void setTag_name(String tag_name) {
                        this.tag_name = tag_name;
                    }

                    public void setBind_flight(boolean bind_flight) {
                        this.bind_flight = bind_flight;
                    }

                    public void setTag_id(String tag_id) {
                        this.tag_id = tag_id;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }

                    public void setScheduled_date(String scheduled_date) {
                        this.scheduled_date = scheduled_date;
                    }

                    public String getTag_code() {
                        return tag_code;
                    }

                    public String getFlight_no() {
                        return flight_no;
                    }

                    public String getTag_name() {
                        return tag_name;
                    }

                    public boolean isBind_flight() {
                        return bind_flight;
                    }

                    public String getTag_id() {
                        return tag_id;
                    }

                    public String getId() {
                        return id;
                    }

                    public String getScheduled_date() {
                        return scheduled_date;
                    }


                    public String getStatus() {
                        return status;
                    }

                    public void setStatus(String status) {
                        this.status = status;
                    }

                    public int getStatus_code() {
                        return status_code;
                    }

                    public void setStatus_code(int status_code) {
                        this.status_code = status_code;
                    }

                    public List<String> getFlight_prefix() {
                        return flight_prefix;
                    }

                    public void setFlight_prefix(List<String> flight_prefix) {
                        this.flight_prefix = flight_prefix;
                    }

                    /**
                     * Returns the stored list reference, so a caller filling it edits this tag
                     * directly.
                     */
                    public List<BaggageMappingObject.Values> getFlight_prefix_select() {
                        return flight_prefix_select;
                    }

                    public void setFlight_prefix_select(List<BaggageMappingObject.Values> flight_prefix_select) {
                        this.flight_prefix_select = flight_prefix_select;
                    }
                }
            }

            /**
             * A tag not listed under any flight: the same tag, status and prefix fields as
             * ListEntity but without flight number, id or date, plus a local isChecked flag.
             */
            public class OtherEntity implements Serializable {
                private String tag_code;
                private String tag_name;
                private boolean bind_flight;
                private String tag_id;
                private String id;
                private String status;
                private int status_code;
                private List<BaggageMappingObject.Values> flight_prefix_select;
                private List<String> flight_prefix;

                /**
                 * Starts false and has no counterpart in ListEntity; through setChecked and
                 * isChecked, a JavaBeans-style tool sees it as the property checked.
                 */
                private boolean isChecked;

                public boolean isChecked() {
                    return isChecked;
                }

                /**
                 * The parameter is named checked, not isChecked, so the assignment needs no this.
                 * prefix.
                 */
                public void setChecked(boolean checked) {
                    isChecked = checked;
                }

                public void setTag_code(String tag_code) {
                    this.tag_code = tag_code;
                }

                public void setTag_name(String tag_name) {
                    this.tag_name = tag_name;
                }

                public void setBind_flight(boolean bind_flight) {
                    this.bind_flight = bind_flight;
                }

                public void setTag_id(String tag_id) {
                    this.tag_id = tag_id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getTag_code() {
                    return tag_code;
                }

                public String getTag_name() {
                    return tag_name;
                }

                public boolean isBind_flight() {
                    return bind_flight;
                }

                public String getTag_id() {
                    return tag_id;
                }

                public String getId() {
                    return id;
                }


                public String getStatus() {
                    return status;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                public int getStatus_code() {
                    return status_code;
                }

                public void setStatus_code(int status_code) {
                    this.status_code = status_code;
                }

                public List<BaggageMappingObject.Values> getFlight_prefix_select() {
                    return flight_prefix_select;
                }

                public void setFlight_prefix_select(List<BaggageMappingObject.Values> flight_prefix_select) {
                    this.flight_prefix_select = flight_prefix_select;
                }

                public List<String> getFlight_prefix() {
                    return flight_prefix;
                }

                public void setFlight_prefix(List<String> flight_prefix) {
                    this.flight_prefix = flight_prefix;
                }
            }
        }
    }
}

/*
 * The reply carries a status and a result holding one list of rules. Each rule stores start, end,
 * icon and color_code as strings. No constructor or setter assigns these fields, so anything not
 * filled in reads as null, or 0 for status.
 */
package com.dordetia.myflight.Utils.object.BaggageRespone;

import java.util.List;

/**
 * Tag colour mapping: each rule gives the icon and colour of the tag codes from start to end.
 */
public class BaggageColorMappingObject {

    private ResultEntity result;
    private int status;

    public ResultEntity getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public class ResultEntity {
        private List<MappingRuleEntity> mapping_rule;

        public List<MappingRuleEntity> getMapping_rule() {
            return mapping_rule;
        }

        public class MappingRuleEntity {
            /**
             * The range bounds are plain strings; the class does not compare them or check that
             * start comes before end.
             */
            private String start;
            private String end;
            private String icon;
            private String color_code;

            public String getStart() {
                return start;
            }

            public String getEnd() {
                return end;
            }

            public String getIcon() {
                return icon;
            }

            public String getColor_code() {
                return color_code;
            }
        }
    }
}

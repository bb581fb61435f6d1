/*
 * Pairs a road status string with a condition description string; the accessors keep the field's
 * spelling, as getConditionDecsription and setConditionDecsription.
 */
package com.dordetia.myflight.Utils.object;

public class RoadConditionDescriptionEntity {
    private String roadStatus;
    private String conditionDecsription;

    public String getRoadStatus() {
        return roadStatus;
    }

    public void setRoadStatus(String roadStatus) {
        this.roadStatus = roadStatus;
    }

    public String getConditionDecsription() {
        return conditionDecsription;
    }

    public void setConditionDecsription(String conditionDecsription) {
        this.conditionDecsription = conditionDecsription;
    }
}

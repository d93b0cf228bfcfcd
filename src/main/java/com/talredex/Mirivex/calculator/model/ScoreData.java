/*
 * Describes one serializable lookup row that ties a score and a risk label to an event, a gender,
 * an age span and a low-to-high value span, along with pass, minimum, walk time, correction and
 * group values. Its accessors only copy values in and out. How the spans are matched, and whether
 * their ends are inclusive, is left to the code that reads the row.
 */
package com.talredex.Mirivex.calculator.model;

import java.io.Serializable;

public class ScoreData implements Serializable {
    String Gender;
    /**
     * AgeLow and AgeHigh bound the age span this row covers; nothing here keeps AgeLow at or below
     * AgeHigh.
     */
    double AgeLow;
    double AgeHigh;
    double Score;
    String Event;
    /**
     * low and high bound the event value span the same way, unchecked.
     */
    double low;
    double high;
    String Risk;
    /**
     * isPassed is an int while isMinimum is a String, so callers compare them differently even
     * though both read like flags.
     */
    int isPassed;
    String isMinimum;
    double WalkTime;
    /**
     * correction and WalkTime are stored as given, with no unit or range enforced here.
     */
    double correction;
    int GroupId;

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public double getAgeLow() {
        return AgeLow;
    }

    public void setAgeLow(double ageLow) {
        AgeLow = ageLow;
    }

    public double getAgeHigh() {
        return AgeHigh;
    }

    public void setAgeHigh(double ageHigh) {
        AgeHigh = ageHigh;
    }

    public double getScore() {
        return Score;
    }

    public void setScore(double score) {
        Score = score;
    }

    public String getEvent() {
        return Event;
    }

    public void setEvent(String event) {
        Event = event;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public String getRisk() {
        return Risk;
    }

    public void setRisk(String risk) {
        Risk = risk;
    }

    public int getIsPassed() {
        return isPassed;
    }

    public void setIsPassed(int isPassed) {
        this.isPassed = isPassed;
    }

    public String getIsMinimum() {
        return isMinimum;
    }

    public void setIsMinimum(String isMinimum) {
        this.isMinimum = isMinimum;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public double getCorrection() {
        return correction;
    }

    public void setCorrection(double correction) {
        this.correction = correction;
    }

    public double getWalkTime() {
        return WalkTime;
    }

    public void setWalkTime(double walkTime) {
        WalkTime = walkTime;
    }
}

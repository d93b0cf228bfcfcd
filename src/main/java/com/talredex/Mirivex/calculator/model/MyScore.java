/*
 * Holds one scored record as a plain serializable bean: gender, age, the raw value for each of
 * four events, a date string, a total score, one Ex flag per event, a walk flag and a group id.
 * Every accessor reads or writes its field directly, with no validation, defaulting or derived
 * values, so totalScore stays whatever a caller last set and is never computed from the event
 * values here.
 */
package com.talredex.Mirivex.calculator.model;

import java.io.Serializable;

public class MyScore implements Serializable {
    /**
     * Fields are package-private, so classes in the same package can read and write them without
     * going through the accessors.
     */
    int id;
    String Gender;
    double age;
    double bodyComp;
    double runTime;
    double pushUps;
    double sitUps;
    /**
     * The date is kept as free text; nothing here parses it or checks its format.
     */
    String dated;
    double totalScore;
    /**
     * One boolean per event, each exposed through an is-prefixed getter; all four start false on a
     * new instance.
     */
    boolean ExBodyComp;
    boolean ExRunTime;
    boolean ExPushUps;
    boolean ExSitups;
    boolean walkEnabled;
    int GroupId;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public double getAge() {
        return age;
    }

    public void setAge(double age) {
        this.age = age;
    }

    public double getBodyComp() {
        return bodyComp;
    }

    public void setBodyComp(double bodyComp) {
        this.bodyComp = bodyComp;
    }

    public double getRunTime() {
        return runTime;
    }

    public void setRunTime(double runTime) {
        this.runTime = runTime;
    }

    public double getPushUps() {
        return pushUps;
    }

    public void setPushUps(double pushUps) {
        this.pushUps = pushUps;
    }

    public double getSitUps() {
        return sitUps;
    }

    public void setSitUps(double sitUps) {
        this.sitUps = sitUps;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public String getDated() {
        return dated;
    }

    public void setDated(String dated) {
        this.dated = dated;
    }

    public boolean isExBodyComp() {
        return ExBodyComp;
    }

    public void setExBodyComp(boolean exBodyComp) {
        ExBodyComp = exBodyComp;
    }

    public boolean isExRunTime() {
        return ExRunTime;
    }

    public void setExRunTime(boolean exRunTime) {
        ExRunTime = exRunTime;
    }

    public boolean isExPushUps() {
        return ExPushUps;
    }

    public void setExPushUps(boolean exPushUps) {
        ExPushUps = exPushUps;
    }

    /**
     * The accessor spells Situps with a lowercase u, matching its field but not getSitUps and
     * setSitUps.
     */
    public boolean isExSitups() {
        return ExSitups;
    }

    public void setExSitups(boolean exSitups) {
        ExSitups = exSitups;
    }

    public boolean isWalkEnabled() {
        return walkEnabled;
    }

    public void setWalkEnabled(boolean walkEnabled) {
        this.walkEnabled = walkEnabled;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }
}

/*
 * Carries one scheduled game as mutable fields filled through setters and read back through
 * getters, with no logic beyond storage. The feed's event time is kept as text beside a separate
 * Date. Nothing here derives one from the other, so whoever fills the object must keep them
 * consistent.
 */
package com.talredex.Mirivex.XAthletics.Model;

import java.util.Date;

/**
 * One game of a sport schedule
 */
public class Game {

    /**
     * Every field starts as null and stays so until its setter is called; the getters return
     * whatever was stored, unchecked.
     */
    private String campusID, campus, timeOverride, opponent, opponentImage, title, location;
    /**
     * Scores and result are strings rather than numbers, so empty or non-numeric feed values are
     * kept as they are.
     */
    private String eventTime, time, homeScore, opponentScore, result, iservGuid;
    /**
     * Set only through setCategory; nothing in this class reads or checks it.
     */
    private Category category;
    /**
     * Independent of eventTime: setEventTime does not update this field, and setDate does not
     * update eventTime.
     */
    private Date date;

    /**
     * The no-argument constructor lets a parser create the object first and then fill it field by
     * field.
     */
    public Game() {}

    public void setCampusID(String campusID) {
        this.campusID = campusID;
    }

    public String getCampusID() {
        return campusID;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }

    public String getCampus() {
        return campus;
    }

    public void setTimeOverride(String timeOverride) {
        this.timeOverride = timeOverride;
    }

    public String getTimeOverride() {
        return timeOverride;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }

    public void setOpponent(String opponent) {
        this.opponent = opponent;
    }

    public String getOpponent() {
        return opponent;
    }

    public void setOpponentImage(String opponentImage) {
        this.opponentImage = opponentImage;
    }

    public String getOpponentImage() {
        return opponentImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    /**
     * The event time as sent by the feed ("EEE, dd MMM yyyy kk:mm:ss Z")
     */
    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setHomeScore(String homeScore) {
        this.homeScore = homeScore;
    }

    public String getHomeScore() {
        return homeScore;
    }

    public void setOpponentScore(String opponentScore) {
        this.opponentScore = opponentScore;
    }

    public String getOpponentScore() {
        return opponentScore;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setIservGuid(String iservGuid) {
        this.iservGuid = iservGuid;
    }

    public String getIservGuid() {
        return iservGuid;
    }

    @Override
    public String toString() {
        // Fields that were never set show as "null" here, for example "Game: null vs Rivals at
        // null on null".
        return "Game: " + title + " vs " + opponent + " at " + location + " on " + eventTime;
    }
}

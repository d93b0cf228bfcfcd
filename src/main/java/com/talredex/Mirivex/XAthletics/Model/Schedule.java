/*
 * Collects the home team's name, its image and an ordered list of games. Games are appended in the
 * order the caller adds them, and the list is exposed directly.
 */
package com.talredex.Mirivex.XAthletics.Model;

import java.util.ArrayList;

/**
 * The schedule of the home team: its games
 */
public class Schedule {

    private String homeTeam, homeImage;
    /**
     * Created eagerly, so addGame, getGames and getGameCount work on an empty schedule.
     */
    private ArrayList<Game> games = new ArrayList<Game>();

    public Schedule() {}

    public void setHomeTeam(String homeTeam) {
        this.homeTeam = homeTeam;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public void setHomeImage(String homeImage) {
        this.homeImage = homeImage;
    }

    public String getHomeImage() {
        return homeImage;
    }

    public void addGame(Game game) {
        games.add(game);
    }

    /**
     * Returns the live list; adding to it also changes the count from getGameCount.
     */
    public ArrayList<Game> getGames() {
        return games;
    }

    public int getGameCount() {
        return games.size();
    }

    @Override
    public String toString() {
        // Relies on Game.toString for each element of the list.
        return "Schedule: " + homeTeam + " " + games.toString();
    }
}

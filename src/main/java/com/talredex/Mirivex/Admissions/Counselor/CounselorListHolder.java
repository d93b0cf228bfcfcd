/*
 * Keeps a lazily created, process-wide pair of counselor lists, one for all counselors and one for
 * search results. Getters hand out the stored list objects themselves, so a change made through
 * one caller is seen by every other caller. deleteInstance drops the singleton, and the next
 * getInstance starts again with two empty lists.
 */
package com.talredex.Mirivex.Admissions.Counselor;

import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;

import java.util.ArrayList;

public class CounselorListHolder {

    private static CounselorListHolder instance;
    /**
     * Both lists start empty rather than null, until a setter replaces them.
     */
    private ArrayList<Counselor> counselors = new ArrayList<Counselor>();
    private ArrayList<Counselor> searchResults = new ArrayList<Counselor>();

    private CounselorListHolder() {
    }

    public static CounselorListHolder getInstance() {
        // Created on first use.
        if (instance == null) instance = new CounselorListHolder();
        return instance;
    }

    public static void deleteInstance() {
        // Callers still holding lists from the old instance keep those lists; only later
        // getInstance calls see fresh, empty ones.
        instance = null;
    }

    public void setCounselors(ArrayList<Counselor> counselors) {
        // Stores the given reference, so passing null makes getCounselors return null.
        this.counselors = counselors;
    }

    public ArrayList<Counselor> getCounselors() {
        return counselors;
    }

    public void setSearchResults(ArrayList<Counselor> results) {
        this.searchResults = results;
    }

    public ArrayList<Counselor> getSearchResults() {
        return this.searchResults;
    }
}

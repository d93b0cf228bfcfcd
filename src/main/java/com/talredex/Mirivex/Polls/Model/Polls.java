/*
 * Wraps an ordered list of Poll questions so the whole set can travel as one Parcelable;
 * PollQuestionParser fills it by calling insertQuestions for each poll element. writeToParcel
 * writes the list, and the Parcel constructor reads it back through Poll.CREATOR, which in turn
 * reads each poll's options and results.
 */
package com.talredex.Mirivex.Polls.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Polls implements Parcelable {


    private ArrayList<Poll> questions = new ArrayList<Poll>();

    public Polls(){

    }

    public Polls(Parcel in){
        in.readTypedList(questions, Poll.CREATOR);
    }

    public void setQuestions(ArrayList<Poll> questions){
        this.questions = questions;
    }

    public void insertQuestions(Poll question){
        questions.add(question);
    }

    public ArrayList<Poll> getQuestions(){
        return questions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
       dest.writeTypedList(getQuestions());
    }

    public static final Parcelable.Creator<Polls> CREATOR = new Parcelable.Creator<Polls>(){
        @Override
        public Polls createFromParcel(Parcel source) {
            return new Polls(source);
        }

        @Override
        public Polls[] newArray(int size) {
            return new Polls[size];
        }
    };
}

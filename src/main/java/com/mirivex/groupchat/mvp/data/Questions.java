/*
 * Serializable poll question: its type, the question text, four option strings and whether
 * comments are on, all fixed by the constructor.
 */
package com.mirivex.groupchat.mvp.data;

import java.io.Serializable;

/**
 * It is carried by Java serialization, so every field must stay serializable; all of them are
 * strings or a boolean.
 */
public class Questions implements Serializable {

    private String type;
    private String question;
    private String option1, option2, option3, option4;
    private boolean commentsOn;

    /**
     * Options are stored as given; nothing here checks how many are filled or whether any is null.
     */
    public Questions(String type, String question, String option1, String option2, String option3, String option4, boolean commentsOn) {
        this.type = type;
        this.question = question;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.commentsOn = commentsOn;
    }

    public String getType() {
        return type;
    }

    public String getQuestion() {
        return question;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }

    public boolean isCommentsOn() {
        return commentsOn;
    }
}

/*
 * Robolectric tests of the polls module, opened with TestApp.open(9): one test casts a vote and
 * reads its results, the other shows that a second vote from the same device is refused. Expected
 * totals are the stored counts plus the votes cast here.
 */
package com.talredex.Mirivex.Polls;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.talredex.Mirivex.LearningModules;
import com.talredex.Mirivex.Polls.Activity.AnswerWindow;
import com.talredex.Mirivex.Polls.Activity.QuestionsWindow;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PollsTest {

    /**
     * The first question's text appearing marks the polls as loaded.
     */
    private static QuestionsWindow openPolls() {
        QuestionsWindow polls = TestApp.open(9);
        LearningModules.waitForText(polls, "How do you usually get to campus?");
        return polls;
    }

    @Test
    public void anAnsweredPollShowsResultsThatCountTheVote() {
        QuestionsWindow polls = openPolls();
        assertTrue(TestApp.texts(polls).contains("QUESTION #1 of 2"));

        LearningModules.text(polls, "Group project pods").performClick();
        AnswerWindow results = TestApp.next(polls);
        LearningModules.waitForText(results, "votes");

        String shown = TestApp.texts(results);
        // 12 + 7 + 4 votes stored before, and this one for option B
        assertTrue(shown, shown.contains("Answer #1") && shown.contains("24 votes"));
        // B holds 7 + 1 = 8 of the 24 votes, which rounds to 33%.
        assertTrue(shown, shown.contains("33%\nB. \nGroup project pods"));
    }

    @Test
    public void aSecondVoteFromTheSameDeviceIsRefusedAndNotCounted() {
        QuestionsWindow polls = openPolls();
        ((ViewPager) polls.findViewById(R.id.polls_question_main_viewpager)).setCurrentItem(1);
        LearningModules.text(polls, "Bicycle").performClick();
        // Consumes the results screen from the first vote, so the null check below sees only what
        // the second tap starts.
        TestApp.next(polls);

        LearningModules.text(polls, "Car").performClick();
        // The refusal shows a dialog and starts no results screen.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNull(shadowOf(polls).getNextStartedActivity());

        // The top-bar button opens the results without voting.
        polls.findViewById(R.id.common_topbar_righttext).performClick();
        Activity results = TestApp.next(polls);
        LearningModules.waitForText(results, "votes");
        String shown = TestApp.texts(results);
        // 20 + 15 + 9 + 11 stored before, and one vote only
        assertTrue(shown, shown.contains("Question #2") && shown.contains("56 votes"));
    }
}

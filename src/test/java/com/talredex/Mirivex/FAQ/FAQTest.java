/*
 * Robolectric tests of the FAQ module, opened as module 44. The first test goes from the category
 * list to one category's questions and expands an answer. The second starts the category screen
 * with the initial-category extra and checks that it hands straight over to the question list.
 */
package com.talredex.Mirivex.FAQ;

import static com.talredex.Mirivex.TestApp.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.FAQ.Activity.FAQActivity;
import com.talredex.Mirivex.FAQ.Activity.FAQCategory;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.UIActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FAQTest {

    @Test
    public void aCategoryShowsItsQuestionsAndAnAnswerOpens() {
        FAQCategory categories = (FAQCategory) open(44);
        ListView list = categories.findViewById(R.id.common_baseretreivelistactivity_list);
        // The category adapter is only set once the data arrives, so the text check waits for it
        // to be non-null.
        TestApp.waitFor(() -> list.getAdapter() != null);
        String shown = TestApp.texts(categories);
        assertTrue(shown, shown.contains("Registration") && shown.contains("Campus Life"));

        // Clicks position 1, the second row, without a row view; the checks below show this is the
        // category that holds the parking and shuttle questions.
        list.performItemClick(null, 1, 1);
        FAQActivity answers = TestApp.next(categories);
        ExpandableListView questions = answers.findViewById(R.id.faq_questions_listview);
        // Answer text is only readable once its question group is expanded, so the first
        // question's answer shows only after this call.
        questions.expandGroup(0);
        shown = TestApp.texts(answers);
        assertTrue(shown, shown.contains("Where can I get a parking permit?"));
        assertTrue(shown, shown.contains("Is there a shuttle to the north campus?"));
        assertFalse(shown, shown.contains("How do I drop a course?"));
        assertTrue(shown, shown.contains("Permits are sold at the Campus Safety office"));
    }

    @Test
    public void theInitialCategorySwitchSkipsTheCategoriesAndShowsEveryQuestion() {
        UIActivity main = (UIActivity) TestApp.launch();
        Intent intent = ActivityPicker.pickActivity(main, 44, 44, null, "FAQ", null, false);
        intent.putExtra("isInitialCategoryOn", true);
        FAQCategory categories = TestApp.start(intent);
        FAQActivity answers = TestApp.next(categories);
        // With the switch on, the category screen finishes itself after starting the question
        // list, and that list holds all four questions as groups.
        assertTrue(categories.isFinishing());
        assertEquals(4, ((ExpandableListView) answers.findViewById(R.id.faq_questions_listview)).getExpandableListAdapter().getGroupCount());
    }
}

/*
 * Robolectric tests for commenting on, liking and answering group messages. setUp rebuilds a group
 * with a leader and one member, and seeds a text message whose msid every test can use. samHome
 * signs in as the member and opens the group's home from the member section of the group list.
 * Most tests act through the screens and then confirm the server's state with GroupChat.post
 * queries. One test binds CommentsAdapter directly, and one checks the counts another member sees.
 */
package com.mirivex.groupchat.ui.activities.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.mvp.data.Comments;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.adapters.CommentsAdapter;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessageReplyTest {
    private String kim;
    private String sam;
    private String hiking;
    /**
     * msid of the seeded message, passed as msid in comment, like and query requests.
     */
    private String trail;

    @Before
    public void setUp() {
        GroupChat.reset();
        kim = GroupChat.user("Kim", "Lee", "klee@straxis.edu", "Faculty/Staff");
        sam = GroupChat.user("Sam", "Ortiz", "sortiz@straxis.edu", "Student");
        hiking = GroupChat.group(kim, "hike", "Straxis Hiking Club");
        GroupChat.join(sam, "hike");
        trail = GroupChat.post("group_messages_create", "uid", kim, "gid", hiking, "ms", "Trail day on Saturday", "mat", "a")
                .get("msid").getAsString();
    }

    /**
     * The group row is looked for under group_member_list_place_holder, the list where groups the
     * user only belongs to appear.
     */
    private TabActivity samHome() {
        GroupChat.signIn(sam, "sortiz@straxis.edu", "Sam", "Ortiz", "Student");
        GroupListActivity list = GroupChat.open();
        GroupChat.row(list, R.id.group_member_list_place_holder, "Straxis Hiking Club").performClick();
        return TestApp.next(list);
    }

    /** The message row of the list that shows the text. */
    private static View message(TabActivity home, String text) {
        // Looked up afresh on each call, since a row can be rebound after the list refreshes.
        return GroupChat.row(home, R.id.rv_data, text);
    }

    /** G16: a member opens a message and comments on it; the comment is listed under it, and its row edits and removes it. */
    @Test
    public void memberCommentsOnAMessage() {
        TabActivity home = samHome();
        message(home, "Trail day on Saturday").performClick();
        MessageDetailActivity detail = TestApp.next(home);
        GroupChat.type(detail, R.id.et_message, "Count me in");
        GroupChat.click(detail, R.id.tv_message_reply);
        // The comment appears asynchronously; text() gives null until a view in comments_layout
        // shows it.
        TestApp.waitFor(() -> GroupChat.text(detail.findViewById(R.id.comments_layout), "Count me in") != null);
        assertTrue(TestApp.texts(detail).contains("Sam Ortiz"));
        // Asked as the leader, the server holds exactly one comment on the message.
        assertEquals(1, GroupChat.post("group_message_comments", "uid", kim, "msid", trail).getAsJsonArray("comments").size());

        // Tapping the comment opens a popup whose edit choice refills the same box; the same reply
        // button then changes comment 0 instead of adding one.
        GroupChat.row(detail, R.id.comments_layout, "Count me in").performClick();
        GroupChat.popup(R.id.tv_edit).performClick();
        GroupChat.type(detail, R.id.et_message, "Count me in, with a tent");
        GroupChat.click(detail, R.id.tv_message_reply);
        TestApp.waitFor(() -> GroupChat.text(detail.findViewById(R.id.comments_layout), "Count me in, with a tent") != null);
        assertEquals("Count me in, with a tent", GroupChat.post("group_message_comments", "uid", kim, "msid", trail)
                .getAsJsonArray("comments").get(0).getAsJsonObject().get("Comment").getAsString());

        GroupChat.row(detail, R.id.comments_layout, "Count me in, with a tent").performClick();
        GroupChat.popup(R.id.tv_remove).performClick();
        // Removal goes through a confirm dialog, so its positive button must be pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> GroupChat.text(detail.findViewById(R.id.comments_layout), "Count me in, with a tent") == null);
        assertEquals("Comment deleted.", GroupChat.toast());
    }

    /** A comment row bound again to another comment shows that comment's photo only. */
    @Test
    public void aReboundCommentRowDropsTheLastCommentsPhoto() {
        Comments photo = new Comments();
        // Only the first comment has a photo; both share the same author fields.
        photo.setPhoto("https://example.com/files/icon1.png");
        Comments plain = new Comments();
        for (Comments comment : Arrays.asList(photo, plain)) {
            comment.setFirstName("Sam");
            comment.setLastName("Ortiz");
            comment.setUserId(sam);
        }
        RecyclerView.Adapter adapter = new CommentsAdapter(Arrays.asList(photo, plain));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new LinearLayout(RuntimeEnvironment.getApplication()), 0);
        // One holder is bound to the photo comment twice and then to the plain one. It must end
        // with no attachment views left from the photo.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(0, ((LinearLayout) row.itemView.findViewById(R.id.layout_comment_attachment)).getChildCount());
    }

    /** G17: a member likes a message from its row; the count shows and the likes screen names who liked it. */
    @Test
    public void memberLikesAMessage() {
        TabActivity home = samHome();
        // The smiley opens an emoji popup, from which the thumb-up is chosen.
        message(home, "Trail day on Saturday").findViewById(R.id.iv_smiley).performClick();
        GroupChat.popup(R.id.emoji_thumb_up).performClick();
        // The like count shows as " 1", with a leading space.
        TestApp.waitFor(() -> GroupChat.text(message(home, "Trail day on Saturday"), " 1") != null);

        message(home, "Trail day on Saturday").findViewById(R.id.message_emoji_layout).performClick();
        MessageLikeActivity likes = TestApp.next(home);
        TestApp.waitFor(() -> TestApp.texts(likes).contains("Sam Ortiz"));
        assertTrue(TestApp.texts(likes).contains("All (1)"));
    }

    /** G19: a member answers a poll; the counts show and the option's results name who chose it. An open question takes a written answer. */
    @Test
    public void memberAnswersAPollAndSeesTheResults() {
        // A poll has an empty ms, its question in q and options op1 and op2; the open question
        // uses mat "q" with no options.
        GroupChat.post("group_messages_create", "uid", kim, "gid", hiking, "ms", "", "mat", "mcq",
                "q", "Which trail next?", "op1", "Ridge Loop", "op2", "Falls Path");
        String open = GroupChat.post("group_messages_create", "uid", kim, "gid", hiking, "ms", "", "mat", "q",
                "q", "What should we pack?").get("msid").getAsString();
        TabActivity home = samHome();
        View question = message(home, "What should we pack?");
        ((EditText) question.findViewById(R.id.et_comments)).setText("Rain jackets");
        GroupChat.text(question, "Send").performClick();
        TestApp.waitFor(() -> GroupChat.post("group_message_poll_results", "uid", kim, "msid", open).getAsJsonArray("OptionsList")
                .toString().contains("Rain jackets"));

        View poll = message(home, "Which trail next?");
        // Choosing option two should change that option's count to "(1)".
        poll.findViewById(R.id.iv_option_two).performClick();
        TestApp.waitFor(() -> "(1)".equals(((android.widget.TextView) message(home, "Which trail next?")
                .findViewById(R.id.tv_option_two_count)).getText().toString()));

        // Tapping the count opens the list of who chose that option.
        message(home, "Which trail next?").findViewById(R.id.tv_option_two_count).performClick();
        SelectedOptionActivity results = TestApp.next(home);
        TestApp.waitFor(() -> TestApp.texts(results).contains("Sam Ortiz"));
        assertTrue(TestApp.texts(results).contains("1 selected:"));
        assertTrue(TestApp.texts(results).contains("Falls Path"));
    }

    /** A message posted by one member is listed for another with its comment and like counts. */
    @Test
    public void anotherMemberSeesTheCommentAndLikeCounts() {
        // Seeded through the feeds: the member posts one comment and a like with emoji "1". A
        // third member who did neither then views the group.
        GroupChat.post("group_comment_post", "uid", sam, "gid", hiking, "msid", trail, "cmt", "Count me in");
        GroupChat.post("group_message_likes_post", "uid", sam, "gid", hiking, "msid", trail, "emoji", "1");
        String ana = GroupChat.user("Ana", "Diaz", "adiaz@straxis.edu", "Student");
        GroupChat.join(ana, "hike");
        GroupChat.signIn(ana, "adiaz@straxis.edu", "Ana", "Diaz", "Student");
        GroupListActivity list = GroupChat.open();
        GroupChat.row(list, R.id.group_member_list_place_holder, "Straxis Hiking Club").performClick();
        TabActivity home = TestApp.next(list);

        // The row shows the author, the comment count, the comment's text and the like count.
        View row = message(home, "Trail day on Saturday");
        assertTrue(GroupChat.text(row, "Kim Lee") != null);
        assertTrue(GroupChat.text(row, "1 Comment") != null);
        assertTrue(GroupChat.text(row, "Count me in") != null);
        assertTrue(GroupChat.text(row, " 1") != null);
    }
}

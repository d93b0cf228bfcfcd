package com.mirivex.groupchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.custom.EndlessRecyclerViewScrollListener;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.TestApp;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.GroupServer;

/** Test helpers of the group-chat screens: a clean backend and app state, people and groups made on the backend. */
public final class GroupChat {
    private GroupChat() {
    }

    /** Starts the servers with an empty group backend, signed out, with a fresh local store. */
    public static void reset() {
        // The servers must be up before the group backend is emptied.
        TestApp.startServers();
        GroupServer.reset();
        // Static state outlives a test. This clears the signed-in uid and the list-loading flag so
        // the next test can load a first page, and it gives DataManager the current app's prefs.
        Constants.GroupUID = null;
        EndlessRecyclerViewScrollListener.loading = false;
        set(DataManager.class, null, "prefs", ApplicationController.getPrefs());
        set(GroupDB.class, null, "instance", null);
    }

    /** The local store closed and opened again, as when the app is started anew. */
    public static void reopenStore() {
        // Closed before the singleton is dropped, so the next getInstance opens a new store that
        // reads what was written.
        GroupDB.getInstance().close();
        set(GroupDB.class, null, "instance", null);
    }

    /**
     * With a null target the field is static. Reflection failures fail the test with their cause.
     */
    static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The group-chat module opened as the main screen opens it. */
    public static <T extends Activity> T open() {
        Intent intent = ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), ActivityPicker.GROUP_CHAT,
                ActivityPicker.GROUP_CHAT, null, "Group Chat", null);
        return TestApp.start(intent);
    }

    /** A form POST to the group backend, its JSON answer. */
    public static JsonObject post(String feed, String... pairs) {
        return JsonParser.parseString(body(feed, pairs)).getAsJsonObject();
    }

    /** A form POST to the group backend, its answer read into the app's model. */
    public static <T> T post(Class<T> model, String feed, String... pairs) {
        return new Gson().fromJson(body(feed, pairs), model);
    }

    private static String body(String feed, String... pairs) {
        Map<String, String> form = new LinkedHashMap<>();
        // Pairs alternate key and value, in order. A repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return NetworkUtils.getNetworkResponse(url(feed), NetworkUtils.getEntity(form));
    }

    /** The address of a group backend endpoint. */
    public static String url(String feed) {
        // The stub group backend on the local machine.
        return "https://localhost:" + GroupServer.PORT + GroupServer.BASE + feed;
    }

    /** A user registered with e-mail and password "secret1", the activation code entered; returns the uid. */
    public static String user(String first, String last, String email, String role) {
        String uid = post("create_group_user", "fn", first, "ln", last, "e", email, "r", role, "lf", "0", "pw", "secret1",
                "action", "create").get("uid").getAsString();
        // Activation runs only when the stub issued a code for this e-mail.
        if (GroupServer.activationCode(email) != null) {
            post("group_member_activation", "uid", uid, "ac", GroupServer.activationCode(email), "action", "1");
        }
        return uid;
    }

    /** A group the user leads; returns the gid. */
    public static String group(String uid, String code, String name) {
        return post("create_group", "uid", uid, "gi", code, "gn", name, "action", "create").get("gid").getAsString();
    }

    public static void join(String uid, String code) {
        post("group_join", "uid", uid, "gi", code);
    }

    /** The app signed in as the user, as a sign-in leaves it. */
    public static void signIn(String uid, String email, String first, String last, String role) {
        DataManager prefs = DataManager.getInstance();
        prefs.setString("key_uid", uid);
        prefs.setString("key_email", email);
        prefs.setString("key_first_name", first);
        prefs.setString("key_last_name", last);
        prefs.setString("key_user_role", role);
        prefs.setBoolean("key_active", true);
        Constants.GroupUID = uid;
    }

    /** Types into the field as a person does: the field takes the focus. */
    public static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        field.requestFocus();
        // Robolectric's activity is told of the focus too, so code asking the activity for the
        // focused view finds this field.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so the work posted by the click runs before the test goes on.
        TestApp.idle();
    }

    /** The shown text view that reads the text, under the view. */
    public static TextView text(View root, String text) {
        return TestApp.find(root, text, false);
    }

    /** The row of the list (a direct child of the list view) that shows the text. */
    public static View row(Activity activity, int list, String text) {
        // The list may fill later, so the test waits for the text, then walks up until the parent
        // is the list itself.
        TestApp.waitFor(() -> text(activity.findViewById(list), text) != null);
        View view = text(activity.findViewById(list), text);
        while (view.getParent() != activity.findViewById(list)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A view of the topmost popup window. */
    public static View popup(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Windows are searched from the last one added, so the topmost popup is found first.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no popup shows the view");
    }

    /** Waits for the activity to start another one, and returns its intent. */
    public static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        // An array lets the lambda hand back the intent it took.
        TestApp.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the activity to finish, and hands its result to the one that started it. */
    public static void back(Activity child, Activity parent) {
        TestApp.waitFor(child::isFinishing);
        // Robolectric does not deliver results by itself. The child's own intent is passed as the
        // request that started it.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        TestApp.idle();
    }

    /** Schedules the next post from the screen's schedule icon (date yyyy-MM-dd, time h:mm a). */
    public static void schedule(Activity screen, String date, String time) {
        click(screen, com.talredex.Mirivex.R.id.iv_event);
        Activity schedule = TestApp.next(screen);
        type(schedule, com.talredex.Mirivex.R.id.tv_date, date);
        type(schedule, com.talredex.Mirivex.R.id.tv_time, time);
        click(schedule, com.talredex.Mirivex.R.id.common_topbar_righttext);
        back(schedule, screen);
    }

    /** The activity paused and resumed (its fragments too), as when a person comes back to it. */
    public static void comeBack(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        try {
            // onPostResume is protected and is not reached by the instrumentation calls, so it is
            // invoked by reflection.
            java.lang.reflect.Method postResume = Activity.class.getDeclaredMethod("onPostResume");
            postResume.setAccessible(true);
            postResume.invoke(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        TestApp.idle();
    }

    /** The group's home (TabActivity) as the signed-in user opens it from the group list. */
    public static com.mirivex.groupchat.ui.activities.TabActivity home(String group, boolean leader) {
        Activity list = open();
        row(list, leader ? com.talredex.Mirivex.R.id.group_leader_list_place_holder
                : com.talredex.Mirivex.R.id.group_member_list_place_holder, group).performClick();
        return TestApp.next(list);
    }

    /** Runs the background services the app started, as Android does: an IntentService handles each intent in turn. */
    public static void runServices() {
        Intent intent;
        // Loops until nothing is queued, so services started while one is being handled are run
        // too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                // Other kinds of service are taken off the queue without being run.
                if (android.app.IntentService.class.isAssignableFrom(type)) {
                    @SuppressWarnings("unchecked")
                    android.app.IntentService service = org.robolectric.Robolectric.buildIntentService(
                            (Class<? extends android.app.IntentService>) type, intent).create().get();
                    // getDeclaredMethod finds onHandleIntent only when the service class declares
                    // it itself.
                    java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            TestApp.idle();
        }
    }

    /** Waits for a toast and returns its text. */
    public static String toast() {
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}

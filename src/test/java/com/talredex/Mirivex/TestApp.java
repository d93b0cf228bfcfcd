package com.talredex.Mirivex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.Radio.Service.PlaybackService;
import com.talredex.Mirivex.UI.UIActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.FeedServer;

/** Runs the app under Robolectric as Android would: against the stand-in servers, with background work on real threads. */
public final class TestApp {
    private TestApp() {
    }

    public static void startServers() {
        try {
            FeedServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds, while AsyncTasks and executors finish on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs what the main looper has due, a frame on (layout and drawing included). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the next activity the given one starts, and starts it. */
    public static <T extends Activity> T next(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /** The launcher started as Android starts it, followed to the main screen the config names. */
    public static Activity launch() {
        startServers();
        bindServices();
        return next(Robolectric.buildActivity(Mirivex.class).setup().get());
    }

    /** The app's bound service answers its binding as Android's does: Robolectric binds only a service it is given. */
    private static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackService playback = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                playback.onBind(null));
    }

    /** Launches the app, taps the module with that id on its main screen and starts the screen it opens. */
    public static <T extends Activity> T open(int moduleId) {
        return open(module -> module.getId() == moduleId, "module " + moduleId);
    }

    /** Launches the app, taps the module on its main screen that matches and starts the screen it opens. */
    public static <T extends Activity> T open(Predicate<Module> which, String name) {
        UIActivity main = (UIActivity) launch();
        for (Module module : main.getSortedListModules()) {
            if (which.test(module)) {
                main.onItemClick(module);
                return next(main);
            }
        }
        throw new AssertionError("no " + name + " on the main screen");
    }

    /** The texts a person sees on the activity's screen, lists scrolled through, one a line. */
    public static String texts(Activity activity) {
        idle();
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The shown text view under the view that reads the text (or, in part, contains it); null when none does. */
    public static TextView find(View root, String text, boolean part) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && (part ? ((TextView) root).getText().toString().contains(text)
                : ((TextView) root).getText().toString().equals(text))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            // every row of a list, as scrolling through it shows them
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) view), out);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}

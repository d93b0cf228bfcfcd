package com.talredex.Mirivex;

import android.app.Activity;

import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.UI.UIActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, against the stand-in servers, and prints what its main screen shows:
 * {@code mvn -q test -Dtest=StartApp [-Dmirivex.primary=N] [-Dmirivex.secondary=N] [-Dmirivex.celsius=1]
 * [-Dmirivex.groupflag=0] [-Dmirivex.module=ID]}.
 * With a module id, taps that module on the main screen and prints what the module's screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity main = TestApp.launch();
        print("Main screen (" + main.getClass().getSimpleName() + ")", main);
        String id = System.getProperty("mirivex.module");
        if (id == null || id.isEmpty()) {
            return;
        }
        UIActivity screen = (UIActivity) main;
        for (Module module : screen.getSortedListModules()) {
            if (module.getId() == Integer.parseInt(id)) {
                screen.onItemClick(module);
                Activity opened = TestApp.next(main);
                settle(opened);
                print(module.getDisplayName() + " (" + opened.getClass().getSimpleName() + ")", opened);
                return;
            }
        }
        System.out.println("No module " + id + " on the main screen");
    }

    /** Lets the screen's feeds arrive: waits until what it shows stops changing. */
    private static void settle(Activity activity) {
        long end = System.currentTimeMillis() + 15000;
        String last = null;
        int same = 0;
        while (same < 10 && System.currentTimeMillis() < end) {
            String now = TestApp.texts(activity);
            same = now.equals(last) ? same + 1 : 0;
            last = now;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void print(String title, Activity activity) {
        System.out.println("=== " + title + " ===");
        System.out.print(TestApp.texts(activity));
    }
}

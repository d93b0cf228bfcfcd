/*
 * Checks two pieces of start-up plumbing under Robolectric: how a feed URL is built from a string
 * resource plus query pairs, and how the main list screen turns a cached Config into its ordered
 * module list. The second test writes the Config to the cache before building the activity, so the
 * screen's create step has it to read.
 */
package com.talredex.Mirivex.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;



import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Config;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.ListMode.ListMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void feedUrlCarriesTheInstanceQueryAndEncodedParams() {
        Context context = RuntimeEnvironment.getApplication();
        // The fixed a, i and v pairs come first and the passed pairs follow in order. "Sports &
        // Arts" becomes Sports%20%26%20Arts: the space is %20 rather than +, and the ampersand is
        // escaped so it cannot split the query.
        assertEquals("http://localhost:8765/feeds/v1/news?a=1&i=mirivex&v=4.0&cat=Sports%20%26%20Arts&page=2",
                Utils.buildFeedUrl(context, R.string.newsFeed, Arrays.asList(
                        new BasicNameValuePair("cat", "Sports & Arts"), new BasicNameValuePair("page", "2"))));
    }

    private static Module module(int id, String name, int listSort, boolean enabled) {
        Module module = new Module();
        module.setId(id);
        module.setDisplayName(name);
        module.setListSort(listSort);
        module.setEnabled(enabled);
        return module;
    }

    @Test
    public void mainScreenReadsTheCachedConfigsEnabledModulesInListOrder() {
        // Modules are inserted out of list order, and Weather is disabled though it shares sort
        // value 2 with Library, so the expected order is News (1), Library (2), Calendar (3).
        Config config = new Config();
        config.insertModules(module(3, "Calendar", 3, true));
        config.insertModules(module(1, "News", 1, true));
        config.insertModules(module(14, "Weather", 2, false));
        config.insertModules(module(23, "Library", 2, true));
        config.setAppType("standard");
        Utils.writeToCache(ApplicationController.cacheDir, config, "Config");

        ListMode screen = Robolectric.buildActivity(ListMode.class).create().get();

        List<String> shown = new ArrayList<>();
        for (Module module : screen.getSortedListModules()) {
            shown.add(module.getDisplayName());
        }
        assertEquals(Arrays.asList("News", "Library", "Calendar"), shown);
    }
}

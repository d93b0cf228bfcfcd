// Stand-in feed server: the feeds of one area that are made from the request rather than served as a file.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CampusFeeds {
    private static final String XML = "text/xml; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";

    private CampusFeeds() {
    }

    static void register() {
        // sub-module menus: one data file per module id (m)
        FeedServer.route("submoduleconfig", r -> FeedServer.file("submoduleconfig_" + r.param("m")));
        FeedServer.route("counselor", CampusFeeds::counselors);
        FeedServer.route("findcounselorsubmit", CampusFeeds::findCounselors);
        FeedServer.route("gethighschools", CampusFeeds::highSchools);
        FeedServer.route("blog", r -> chosenItems(r, "blog", "item", "categoryid", "schoolid"));
        FeedServer.route("blogcategory", r -> chosenItems(r, "blogcategory", "CATEGORY", "CATEGORYID", "SCHOOLID"));
        FeedServer.route("bulletins", CampusFeeds::bulletins);
        FeedServer.route("calendar", CampusFeeds::events);
        FeedServer.route("calendarmonth", CampusFeeds::eventMonth);
        FeedServer.route("calendarcategory", CampusFeeds::eventCategories);
        FeedServer.route("calendar_initial_category", CampusFeeds::eventCategoryList);
        FeedServer.route("weathercurrent", CampusFeeds::currentWeather);
    }

    // ---- weather

    /** The stations' conditions, in degrees Celsius where the config says so (the data file holds Fahrenheit). */
    private static FeedServer.Response currentWeather(FeedServer.Request r) throws IOException {
        Matcher degrees = Pattern.compile("(<(?:TEMPERATURE|DEWPOINT|HEATINDEX|WINDCHILL)>)(-?\\d+)<")
                .matcher(FeedServer.read("weathercurrent"));
        StringBuilder out = new StringBuilder();
        while (degrees.find()) {
            int fahrenheit = Integer.parseInt(degrees.group(2));
            degrees.appendReplacement(out, degrees.group(1)
                    + ("1".equals(FeedServer.celsius) ? Math.round((fahrenheit - 32) / 1.8) : fahrenheit) + "<");
        }
        return FeedServer.Response.text(XML, degrees.appendTail(out).toString());
    }

    // ---- admissions

    /** All counselors; the region list (custom search) goes to the sub-module it names. */
    private static FeedServer.Response counselors(FeedServer.Request r) throws IOException {
        String xml = FeedServer.read("counselor");
        Matcher custom = Pattern.compile("<customsearch [^>]*smid=\"(\\d+)\".*?</customsearch>\\s*", Pattern.DOTALL).matcher(xml);
        if (custom.find() && custom.group(1).equals(r.param("smid"))) {
            xml = xml.replace(" smid=\"" + custom.group(1) + "\"", "")
                    .replace("customsearchenabled=\"0\"", "customsearchenabled=\"1\"");
        } else {
            xml = custom.replaceAll("");
        }
        return FeedServer.Response.text(XML, xml);
    }

    /** The counselors whose territory holds every given criterion: zip, state, country, high school, position. */
    private static FeedServer.Response findCounselors(FeedServer.Request r) throws IOException {
        String zip = given(r, "zip");
        String state = given(r, "state");
        String country = given(r, "country");
        String school = given(r, "highschool");
        String lat = given(r, "lat");
        String lng = given(r, "long");
        String schoolState = null;
        if (school != null) {
            for (String s : elements(FeedServer.read("gethighschools"), "school")) {
                if (school.equalsIgnoreCase(tag(s, "name"))) {
                    schoolState = tag(s, "state");
                }
            }
        }
        StringBuilder out = new StringBuilder("<counselors customsearchenabled=\"0\"><allowsearch>1</allowsearch>");
        for (String c : elements(FeedServer.read("counselor"), "counselor")) {
            List<String> zips = list(tag(c, "zips"));
            List<String> states = list(tag(c, "states"));
            boolean match = (zip == null || zips.stream().anyMatch(zip::startsWith))
                    && (state == null || states.contains(state))
                    && (country == null || list(tag(c, "countries")).contains(country))
                    && (school == null || states.contains(schoolState))
                    && (lat == null || lng == null || km(Double.parseDouble(lat), Double.parseDouble(lng),
                    Double.parseDouble(tag(c, "latitude")), Double.parseDouble(tag(c, "longitude"))) < 400);
            if (match) {
                out.append(c);
            }
        }
        return FeedServer.Response.text(XML, out.append("</counselors>").toString());
    }

    /** High schools of a state and/or zip code (prefix). */
    private static FeedServer.Response highSchools(FeedServer.Request r) throws IOException {
        String state = given(r, "state");
        String zip = given(r, "zipcode");
        StringBuilder out = new StringBuilder("<schools>");
        for (String s : elements(FeedServer.read("gethighschools"), "school")) {
            if ((state == null || state.equals(tag(s, "state"))) && (zip == null || tag(s, "zipcode").startsWith(zip))) {
                out.append(s);
            }
        }
        return FeedServer.Response.text(XML, out.append("</schools>").toString());
    }

    // ---- blog

    /** A data file less the items that are not of the request's categories (categoryId) and schools (schools, 0 = all). */
    private static FeedServer.Response chosenItems(FeedServer.Request r, String file, String item, String categoryTag,
            String schoolTag) throws IOException {
        String xml = FeedServer.read(file);
        for (String i : elements(xml, item)) {
            if (!chosen(r, i, categoryTag, schoolTag)) {
                xml = xml.replace(i, "");
            }
        }
        return FeedServer.Response.text(XML, xml);
    }

    /** Whether an item is of the request's categories (categoryId) and schools (schools, 0 = all). */
    private static boolean chosen(FeedServer.Request r, String item, String categoryTag, String schoolTag) {
        String categories = given(r, "categoryId");
        String schools = given(r, "schools");
        return (categories == null || list(categories).contains(tag(item, categoryTag)))
                && (schools == null || schools.equals("0") || list(schools).contains(tag(item, schoolTag)));
    }

    // ---- bulletins

    /** The bulletins of a feed (feedid) and/or of some categories (categoryId, comma separated). */
    private static FeedServer.Response bulletins(FeedServer.Request r) throws IOException {
        JsonObject all = new Gson().fromJson(FeedServer.read("bulletins"), JsonObject.class);
        String feed = given(r, "feedid");
        String categories = given(r, "categoryId");
        JsonArray items = new JsonArray();
        for (JsonElement item : all.getAsJsonObject("Bulletins").getAsJsonArray("Items")) {
            JsonObject bulletin = item.getAsJsonObject();
            if ((feed == null || feed.equals(bulletin.get("feedid").getAsString()))
                    && (categories == null || list(categories).contains(bulletin.get("categoryid").getAsString()))) {
                items.add(bulletin);
            }
        }
        all.getAsJsonObject("Bulletins").add("Items", items);
        return FeedServer.Response.text(JSON, all.toString());
    }

    // ---- calendar

    /** The stored calendar, its ${D+n} dates made from today. */
    private static String calendar() throws IOException {
        Matcher m = Pattern.compile("\\$\\{D([+-]\\d+)}").matcher(FeedServer.read("calendar"));
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
        }
        return m.appendTail(out).toString();
    }

    /** The day of an event (yyyy-MM-dd). */
    private static String day(String event) {
        return tag(event, "EVENTDATE").substring(0, 10);
    }

    /** Whether an event (or category) is of the request's categories and schools. */
    private static boolean chosen(FeedServer.Request r, String item) {
        return chosen(r, item, "CATEGORYID", "SCHOOLID");
    }

    /** Events from dateStart (to dateEnd), of the chosen categories and schools, matching the search text or guid, by page. */
    private static FeedServer.Response events(FeedServer.Request r) throws IOException {
        String xml = calendar();
        String start = given(r, "dateStart");
        String end = given(r, "dateEnd");
        String search = given(r, "search");
        String guid = given(r, "guid");
        List<String> inRange = new ArrayList<>();
        for (String e : elements(xml, "EVENT")) {
            String day = day(e);
            boolean text = search == null || (tag(e, "TITLE") + " " + tag(e, "DESCRIPTION") + " " + tag(e, "EVENTLOCATION"))
                    .toLowerCase().contains(search.toLowerCase());
            if ((start == null || day.compareTo(start) >= 0) && (end == null || day.compareTo(end) <= 0) && text
                    && (guid == null || guid.equals(tag(e, "ISERVGUID")))) {
                inRange.add(e);
            }
        }
        inRange.sort((a, b) -> tag(a, "EVENTDATE").compareTo(tag(b, "EVENTDATE")));
        List<String> found = new ArrayList<>();
        for (String e : inRange) {
            if (chosen(r, e)) {
                found.add(e);
            }
        }
        int size = given(r, "pageSize") == null ? found.size() : Integer.parseInt(given(r, "pageSize"));
        int page = given(r, "pageNumber") == null ? 1 : Integer.parseInt(given(r, "pageNumber"));
        StringBuilder out = new StringBuilder("<CALENDAR><METADATA><RECORDCOUNT>").append(found.size())
                .append("</RECORDCOUNT><MINDATE>").append(found.isEmpty() ? "" : day(found.get(0)) + "T00:00:00")
                .append("</MINDATE><MAXDATE>").append(found.isEmpty() ? "" : day(found.get(found.size() - 1)) + "T00:00:00")
                .append("</MAXDATE><SHOWTIME>true</SHOWTIME></METADATA><CATEGORIES>");
        for (String c : elements(xml, "CATEGORY")) {
            long count = inRange.stream().filter(e -> tag(e, "CATEGORYID").equals(tag(c, "CATEGORYID"))).count();
            if (count > 0) {
                out.append(c.replaceAll("<COUNT>\\d*</COUNT>", "<COUNT>" + count + "</COUNT>"));
            }
        }
        out.append("</CATEGORIES>");
        for (String e : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))) {
            out.append(e);
        }
        return FeedServer.Response.text(XML, out.append("</CALENDAR>").toString());
    }

    /** How many events of the chosen categories and schools each day of a month (ym = yyyyMM) has. */
    private static FeedServer.Response eventMonth(FeedServer.Request r) throws IOException {
        YearMonth month = YearMonth.parse(r.param("ym"), DateTimeFormatter.ofPattern("yyyyMM"));
        Map<String, Integer> days = new TreeMap<>();
        for (String e : elements(calendar(), "EVENT")) {
            if (chosen(r, e) && YearMonth.from(LocalDate.parse(day(e))).equals(month)) {
                days.merge(day(e), 1, Integer::sum);
            }
        }
        StringBuilder out = new StringBuilder("<MONTH>");
        days.forEach((day, count) -> out.append("<DAY><DATE>").append(day).append("T00:00:00</DATE><EVENTCOUNT>")
                .append(count).append("</EVENTCOUNT></DAY>"));
        return FeedServer.Response.text(XML, out.append("</MONTH>").toString());
    }

    /** The event categories of some schools (schools, 0 = all). */
    private static FeedServer.Response eventCategories(FeedServer.Request r) throws IOException {
        StringBuilder out = new StringBuilder("<CATEGORIES>");
        for (String c : elements(calendar(), "CATEGORY")) {
            if (chosen(r, c)) {
                out.append(c);
            }
        }
        return FeedServer.Response.text(XML, out.append("</CATEGORIES>").toString());
    }

    /** Every event category, as JSON. */
    private static FeedServer.Response eventCategoryList(FeedServer.Request r) throws IOException {
        JsonArray categories = new JsonArray();
        for (String c : elements(calendar(), "CATEGORY")) {
            JsonObject category = new JsonObject();
            category.addProperty("id", tag(c, "CATEGORYID"));
            category.addProperty("name", tag(c, "CATEGORYNAME"));
            category.addProperty("schoolid", tag(c, "SCHOOLID"));
            categories.add(category);
        }
        JsonObject out = new JsonObject();
        out.add("categories", categories);
        return FeedServer.Response.text(JSON, out.toString());
    }

    // ---- helpers

    /** A request parameter, null when absent or blank. */
    static String given(FeedServer.Request r, String key) {
        String value = r.param(key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** The elements of the given name, as written in the data. */
    static List<String> elements(String xml, String name) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile("<" + name + "(?: [^>]*)?>.*?</" + name + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            found.add(m.group());
        }
        return found;
    }

    /** The text of the first element of the given name, "" when there is none. */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static List<String> list(String commaSeparated) {
        return Arrays.asList(commaSeparated.split("\\s*,\\s*"));
    }

    /** Great-circle distance in kilometres. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}

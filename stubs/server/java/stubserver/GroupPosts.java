// Stand-in group-chat backend: messages, comments, likes, polls, direct messages, events and photos.
package stubserver;

import static stubserver.GroupRoutes.on;
import static stubserver.GroupServer.*;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class GroupPosts {
    private static final DateTimeFormatter SCHEDULE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]");
    private static final DateTimeFormatter PICKED = DateTimeFormatter.ofPattern("yyyy-MM-dd h:mm a", java.util.Locale.US);
    private static final DateTimeFormatter ICAL = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");

    private GroupPosts() {
    }

    static void register() {
        messages();
        comments();
        directMessages();
        events();
        photos();
    }

    // ---- group wall and campus-wide (SWN) messages

    private static void messages() {
        on("group_messages_create", q -> create(q, "msg"));
        on("group_swnmessage_create", q -> create(q, "swn"));
        on("group_messages_update", q -> {
            Row m = MESSAGES.get(q.p("msid"));
            if (m == null || !(m.is("UserId", q.uid()) || leader(m.s("GroupId"), q.uid()))) {
                return fail("You can not edit this message.");
            }
            return sent(post(q, m.s("Kind"), m));
        });
        on("group_chats", q -> wall(q, "msg"));
        on("group_swnmessage_list", q -> wall(q, "swn"));
        on("group_message_byid", q -> {
            Row m = MESSAGES.get(q.p("msid"));
            return m == null ? fail("This message has been removed.") : ok("messages", List.of(messageView(m))).plus(counts(q.gid()));
        });
        // the earlier versions of an edited message, then the message as it is
        on("group_message_log", q -> {
            Row m = MESSAGES.get(q.p("mid"));
            if (m == null) {
                return fail("This message has been removed.");
            }
            List<Row> versions = new ArrayList<>(HISTORY.getOrDefault(m.s("MessageId"), List.of()));
            versions.add(m);
            return ok("messages", versions.stream().map(GroupServer::messageView).collect(Collectors.toList()));
        });
        // t 1 removes a message; any other t an event
        on("group_messages_events_delete", q -> {
            Row x = (q.p("t").equals("1") ? MESSAGES : EVENTS).get(q.p("id"));
            if (x == null || !(x.is("UserId", q.uid()) || leader(x.s("GroupId"), q.uid()))) {
                return fail("You can not delete this.");
            }
            x.with("Inactive", "1", "ModifiedOn", time(now()));
            where(PHOTOS.values(), p -> p.is("MessageId", q.p("id"))).forEach(p -> p.with("Inactive", "1", "ModifiedOn", now()));
            touch(MESSAGES.get(x.s("ParentMessageId")));
            return ok("rm", "Deleted.");
        });
        on("group_message_likes_post", q -> {
            Row m = MESSAGES.get(q.p("msid"));
            if (m == null) {
                return fail("This message has been removed.");
            }
            Row mine = first(LIKES, l -> l.is("MessageId", q.p("msid")) && l.is("UserId", q.uid()));
            LIKES.remove(mine);
            if (mine == null || !mine.is("EmojiIconId", q.p("emoji"))) {
                LIKES.add(row("MessageId", q.p("msid"), "UserId", q.uid(), "EmojiIconId", q.p("emoji")));
            }
            touch(m);
            return ok();
        });
        on("group_message_likes", q -> {
            List<Row> likes = where(LIKES, l -> l.is("MessageId", q.p("msid")));
            Row result = ok("EmojiAllCount", likes.size(), "MessageLikesInfo",
                    likes.stream().map(GroupServer::person).collect(Collectors.toList()));
            for (int i = 1; i <= 6; i++) {
                String emoji = String.valueOf(i);
                result.put("Emoji" + i + "Count", where(likes, l -> l.is("EmojiIconId", emoji)).size());
            }
            return result;
        });
        // an answer to a poll (optno) or a question (cmt, or a photo); a new answer replaces the user's earlier one
        on("group_message_attachment_reply", q -> {
            Row m = MESSAGES.get(q.p("msid"));
            if (m == null) {
                return fail("This message has been removed.");
            }
            ANSWERS.removeIf(a -> a.is("MessageId", q.p("msid")) && a.is("UserId", q.uid()));
            List<String> photos = images(q);
            ANSWERS.add(row("QuestionResultId", id(), "MessageAttachmentId", m.s("MessageId"), "UserId", q.uid(),
                    "GroupId", m.s("GroupId"), "MessageId", m.s("MessageId"), "OptionNumber", q.p("optno"),
                    "Answer", q.text("cmt"), "Photo", photos.isEmpty() ? "" : photos.get(0), "CreatedOn", time(now()),
                    "ModifiedOn", time(now()), "Inactive", "0"));
            touch(m);
            return ok("rm", "Thank you for your response.");
        });
        // counts of each option, and who answered (only those who chose optno, when given)
        on("group_message_poll_results", q -> results(q));
        on("group_messages_polls_results_option", q -> results(q));
    }

    private static Object create(Req q, String kind) {
        Row g = GROUPS.get(q.gid());
        Row m = g == null ? null : membership(g, q.uid());
        if (!active(m)) {
            return fail("You are not a member of this group.");
        }
        if (!m.is("RoleLabel", "Leader") && !g.is("IsDirectRepliesOn", "4")) {
            return fail("Only the group leaders can post in this group.");
        }
        if (q.text("ms").isBlank() && (!q.has("mat") || q.p("mat").equals("a")) && q.r.files.isEmpty()) {
            return fail("Please enter a message.");
        }
        return sent(post(q, kind, null));
    }

    private static Row sent(Row m) {
        return ok("gid", m.s("GroupId"), "uid", m.s("UserId"), "msid", m.s("MessageId"), "pns", 0, "sm", "",
                "rm", "Your message has been sent.");
    }

    /** Creates (m null) or edits a post from the request: kind "msg", "swn", "dm" (a new thread) or "reply". */
    private static Row post(Req q, String kind, Row m) {
        long now = now();
        if (m == null) {
            m = row("MessageId", id(), "GroupId", q.gid(), "UserId", q.uid(), "Kind", kind, "msgAdmin", q.uid(),
                    "ParentMessageId", "0", "RootMessageId", "0", "ReplyToMessageId", "0", "Inactive", "0", "IsModified", "0",
                    "CreatedOn", time(now), "CreatedTime", time(now), "CreatedOnTimeStamp", now, "Attachment", "");
            MESSAGES.put(m.s("MessageId"), m);
        } else {
            HISTORY.computeIfAbsent(m.s("MessageId"), k -> new ArrayList<>()).add(m.copy());
            m.put("IsModified", "1");
        }
        String mat = q.has("mat") ? q.p("mat") : "a";
        long sorting = now;
        String schedule = q.p("st");
        if (q.p("iso").equals("1")) {
            // the app sends "yyyy-MM-dd h:mm a" and reads the time back as "yyyy-MM-dd HH:mm:ss"
            for (DateTimeFormatter format : List.of(SCHEDULE, PICKED)) {
                try {
                    LocalDateTime time = LocalDateTime.parse(q.p("st"), format);
                    sorting = time.atZone(ZoneId.systemDefault()).toEpochSecond();
                    schedule = time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    break;
                } catch (RuntimeException e) {
                    sorting = now;
                }
            }
        }
        m.with("Message", q.text("ms"), "IsDirectMessage", kind.equals("dm") || kind.equals("reply") ? "1" : "0",
                "IsScheduleOn", q.p("iso").equals("1") ? "1" : "0", "ScheduleTime", schedule,
                "IsCommentsOn", q.p("ico").equals("0") ? 0 : 1, "IsMarkedImportant", q.p("imp").equals("1") ? "1" : "0",
                "Location", q.text("loca"), "Address", q.text("addr"), "Latitude", q.p("lat"), "Longitude", q.p("lon"),
                "MapType", q.p("mapt"), "TimeZone", q.p("tz"), "MessageAttachmentType", mat,
                // the wall shows an open question (q) as a poll without options
                "attachmentTypeLabel", mat.equals("file") ? "attachment" : mat.equals("q") && kind.equals("msg") ? "mcq" : mat,
                "Question", q.text("q"), "ModifiedOn", time(now));
        // an edit keeps the message's place unless it is scheduled anew
        if (!m.containsKey("MsgSortingTimeStamp") || q.p("iso").equals("1")) {
            m.put("MsgSortingTimeStamp", sorting);
        }
        for (int i = 1; i <= 5; i++) {
            m.put("Option" + i, q.text("op" + i));
        }
        String id = m.s("MessageId");
        List<String> urls = images(q);
        if (!urls.isEmpty() || q.p("uph").equals("1")) {
            where(PHOTOS.values(), p -> p.is("MessageId", id)).forEach(p -> p.with("Inactive", "1", "ModifiedOn", now));
        }
        for (String url : urls) {
            addPhoto(q.gid(), q.uid(), url, id, "1");
        }
        Row photo = first(PHOTOS.values(), p -> p.is("MessageId", id) && p.is("Inactive", "0"));
        m.put("Photo", photo == null ? "" : photo.s("Image"));
        for (FeedServer.Part part : q.r.files) {
            if (part.name.equals("att")) {
                m.put("Attachment", store(part.data, part.type, part.filename));
            }
        }
        return m;
    }

    /** Newest first; "mon" gives what changed since (removed posts too), otherwise page pn of nords posts. */
    private static Object wall(Req q, String kind) {
        Row g = GROUPS.get(q.gid());
        Row m = g == null ? null : membership(g, q.uid());
        if (!active(m)) {
            return fail("You are not a member of this group.");
        }
        List<Row> list = newestFirst(where(MESSAGES.values(), x -> x.is("GroupId", q.gid()) && (x.is("Kind", kind)
                || kind.equals("msg") && x.is("Kind", "dm") && participants(x).contains(q.uid())) && !held(x, m)));
        if (q.has("mon")) {
            // a scheduled post counts as changed when its time comes
            list = where(list, x -> x.s("ModifiedOn").compareTo(q.p("mon")) >= 0
                    || x.is("IsScheduleOn", "1") && x.s("ScheduleTime").compareTo(q.p("mon")) >= 0);
        } else {
            list = where(list, x -> x.is("Inactive", "0"));
            int size = number(q.p("nords"), 20);
            // page pn of nords; trc (the posts the app holds) only when no page is named
            int from = Math.min(list.size(), q.has("pn") ? number(q.p("pn"), 0) * size : number(q.p("trc"), 0));
            list = list.subList(from, Math.min(list.size(), from + size));
        }
        m.put("SeenOn", now());
        Row latest = where(COMMENTS.values(), c -> c.is("GroupId", q.gid()) && c.is("Inactive", "0")).stream()
                .max(Comparator.comparingLong(c -> ((Number) c.get("CreatedOnTimeStamp")).longValue())).orElse(null);
        boolean lead = m.is("RoleLabel", "Leader");
        return ok("messages", list.stream().map(GroupServer::messageView).collect(Collectors.toList()),
                "LatestCommentMsgId", latest == null ? "" : latest.s("MessageId"),
                "UnApprovePhotoCount", String.valueOf(lead ? unapproved(q.gid()).size() : 0),
                "UnApproveMemberCount", String.valueOf(lead ? where(members(q.gid()), x -> x.is("Pending", "1")).size() : 0))
                .plus(counts(q.gid()));
    }

    private static Object results(Req q) {
        Row m = MESSAGES.get(q.p("msid"));
        if (m == null) {
            return fail("This message has been removed.");
        }
        Row v = messageView(m);
        Row result = ok("OptionsList", where(ANSWERS, a -> a.is("MessageId", m.s("MessageId"))
                && (!q.has("optno") || a.is("OptionNumber", q.p("optno")))).stream().map(GroupServer::person).collect(Collectors.toList()));
        for (String key : List.of("MessageId", "GroupId", "UserId", "Message", "Photo", "MessageAttachmentType", "Question",
                "Option1", "Option2", "Option3", "Option4", "Option5")) {
            result.put(key, v.get(key));
        }
        for (int i = 1; i <= 5; i++) {
            result.put("Option" + i + "Count", ((Row) v.get("mcqreplies")).s("Option" + i + "Count"));
        }
        return result;
    }

    /** A change under a message (comment, like, answer, reply) shows in the next "mon" request. */
    private static void touch(Row m) {
        if (m != null) {
            m.put("ModifiedOn", time(now()));
        }
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---- comments

    private static void comments() {
        on("group_comment_post", q -> comment(q, null));
        on("group_comment_update", q -> comment(q, COMMENTS.get(q.p("cmtid"))));
        on("group_comments_delete", q -> {
            Row c = COMMENTS.get(q.p("cid"));
            if (c == null || !(c.is("UserId", q.uid()) || leader(c.s("GroupId"), q.uid()))) {
                return fail("You can not delete this comment.");
            }
            c.with("Inactive", "1", "ModifiedOn", time(now()));
            touch(MESSAGES.get(c.s("MessageId")));
            return ok("rm", "The comment has been removed.");
        });
        // every comment of the message, removed ones too
        on("group_message_comments", q -> {
            Row m = MESSAGES.get(q.p("msid"));
            if (m == null) {
                return fail("This message has been removed.");
            }
            Row v = messageView(m);
            Row g = GROUPS.get(m.s("GroupId"));
            return ok("comments", where(COMMENTS.values(), c -> c.is("MessageId", q.p("msid"))).stream().map(GroupServer::person)
                            .collect(Collectors.toList()), "IsDirectRepliesOn", g.s("IsDirectRepliesOn"), "msid", q.p("msid"),
                    "uid", q.uid(), "gid", m.s("GroupId"), "TotalLikes", v.get("TotalLikes"), "EmojiIconId", v.get("EmojiId"));
        });
        // the earlier versions of a comment, then the comment as it is
        on("group_comment_history_byid", q -> {
            Row c = COMMENTS.get(q.p("cmtid"));
            if (c == null) {
                return fail("No such comment.");
            }
            List<Row> versions = new ArrayList<>(HISTORY.getOrDefault(c.s("MessageCommentId"), List.of()));
            versions.add(c);
            return ok("comments", versions.stream().map(GroupServer::person).collect(Collectors.toList()), "uid", q.uid(),
                    "gid", c.s("GroupId"), "msid", c.s("MessageId"));
        });
    }

    private static Object comment(Req q, Row c) {
        long now = now();
        Row m = MESSAGES.get(c == null ? q.p("msid") : c.s("MessageId"));
        if (m == null) {
            return fail("This message has been removed.");
        }
        if (c == null) {
            c = row("MessageCommentId", id(), "UserId", q.uid(), "GroupId", m.s("GroupId"), "MessageId", m.s("MessageId"),
                    "iServGuid", "", "IsRead", "0", "Inactive", "0", "SortOrder", "0", "Photo", "", "attachmentTypeLabel", "",
                    "CreatedOn", time(now), "DisplayCreatedOn", time(now), "CreatedOnTimeStamp", now, "IsModified", "0",
                    "AliasComment", "");
            COMMENTS.put(c.s("MessageCommentId"), c);
        } else if (!c.is("UserId", q.uid())) {
            return fail("You can only edit your own comments.");
        } else {
            HISTORY.computeIfAbsent(c.s("MessageCommentId"), k -> new ArrayList<>()).add(c.copy());
            c.put("IsModified", "1");
        }
        c.with("Comment", q.text("cmt"), "ModifiedOn", time(now), "DisplayModifiedOn", time(now));
        List<String> photos = images(q);
        if (!photos.isEmpty()) {
            c.with("Photo", photos.get(0), "attachmentTypeLabel", "photo");
        }
        touch(m);
        return ok("rm", "Your comment has been posted.");
    }

    // ---- direct messages: a thread (kind "dm", its own ParentMessageId) with its participants, and its replies

    private static void directMessages() {
        // to: the recipients; rmid: the group message it answers, if any
        on("group_send_direct_message", q -> {
            if (!active(member(q.gid(), q.uid()))) {
                return fail("You are not a member of this group.");
            }
            List<String> people = new ArrayList<>(List.of(q.uid()));
            ids(q.p("to")).stream().filter(id -> !people.contains(id)).forEach(people::add);
            if (people.size() < 2) {
                return fail("Please choose who to send the message to.");
            }
            Row m = post(q, "dm", null);
            m.with("ParentMessageId", m.s("MessageId"), "RootMessageId", q.has("rmid") ? q.p("rmid") : "0", "Participants", people);
            return sent(m);
        });
        on("group_messages_reply", q -> {
            Row thread = MESSAGES.get(q.p("pmi"));
            if (thread == null || !participants(thread).contains(q.uid())) {
                return fail("You are not part of this conversation.");
            }
            Row m = post(q, "reply", null).with("ParentMessageId", thread.s("MessageId"), "RootMessageId", thread.s("RootMessageId"));
            thread.with("ModifiedOn", time(now()), "MsgSortingTimeStamp", now());
            return sent(m);
        });
        // the thread's posts by day, each day headed by its first post's time
        on("group_direct_messages", q -> {
            Row thread = MESSAGES.get(q.p("prid"));
            if (thread == null || !participants(thread).contains(q.uid())) {
                return fail("You are not part of this conversation.");
            }
            List<Row> posts = where(MESSAGES.values(), x -> x.is("Inactive", "0") && (x == thread
                    || x.is("Kind", "reply") && x.is("ParentMessageId", thread.s("MessageId"))));
            posts.sort(Comparator.comparingLong(x -> ((Number) x.get("CreatedOnTimeStamp")).longValue()));
            Map<String, List<Row>> days = new LinkedHashMap<>();
            posts.forEach(x -> days.computeIfAbsent(x.s("CreatedOn").substring(0, 10), k -> new ArrayList<>()).add(messageView(x)));
            return ok("IsLeader", leader(thread.s("GroupId"), q.uid()) ? 1 : 0,
                    "MemberCountText", participants(thread).size() + " Members",
                    "directmessages", days.values().stream().map(day -> row("header", day.get(0).s("CreatedOn"), "messages", day))
                            .collect(Collectors.toList()));
        });
        // idmm 1: the thread's participants; 0: the group's members who could be added
        on("group_direct_message_memberlist", q -> {
            Row thread = MESSAGES.get(q.p("prid"));
            if (thread == null) {
                return fail("No members found.");
            }
            boolean in = q.p("idmm").equals("1");
            List<Row> list = where(members(thread.s("GroupId")), m -> active(m) && participants(thread).contains(m.s("UserId")) == in
                    && (in || user(m.s("UserId")).is("UserRegistrationType", "0")));
            return list.isEmpty() ? fail("No members found.")
                    : ok("members", list.stream().map(GroupServer::memberView).collect(Collectors.toList()));
        });
        on("group_directmsg_member_update", q -> {
            Row thread = MESSAGES.get(q.p("pmi"));
            if (thread == null) {
                return fail("No such conversation.");
            }
            List<String> people = participants(thread);
            ids(q.uid()).stream().filter(id -> !people.contains(id)).forEach(people::add);
            touch(thread);
            return ok("rm", "The members have been added.");
        });
    }

    @SuppressWarnings("unchecked")
    private static List<String> participants(Row m) {
        return (List<String>) m.getOrDefault("Participants", new ArrayList<String>());
    }

    // ---- events

    private static void events() {
        // every event of the group (removed ones too), with the user's own answer
        on("group_events", q -> {
            List<Row> list = where(EVENTS.values(), e -> e.is("GroupId", q.gid()));
            list.sort(Comparator.comparingLong(e -> ((Number) e.get("EventTimeStamp")).longValue()));
            return ok("events", list.stream().map(e -> {
                Row mine = first(RSVPS, r -> r.is("EventId", e.s("EventId")) && r.is("UserId", q.uid()));
                return e.copy().with("Attendance", mine == null ? "" : mine.s("Response"), "Comments", mine == null ? "" : mine.s("Comments"));
            }).collect(Collectors.toList()), "server_timestamp", now()).plus(counts(q.gid()));
        });
        // create (no eid) or edit an event: the fields are sent under their GroupEvents.Event names
        on("group_events_create", q -> {
            if (!leader(q.gid(), q.uid())) {
                return fail("Only the group leaders can add events.");
            }
            Row e = EVENTS.get(q.has("eid") ? q.p("eid") : q.p("EventId"));
            e = e != null ? e : event(q.gid(), q.uid(), q.p("Title"), q.p("EventTime"), q.p("EventEndTime"), "0");
            Row saved = e;
            Map<String, String> params = new LinkedHashMap<>(q.r.query);
            params.putAll(q.r.form);
            params.forEach((key, value) -> {
                if (Character.isUpperCase(key.charAt(0))) {
                    saved.put(key, value);
                }
            });
            saved.with("EventTimeStamp", timestamp(saved.s("EventTime")), "ModifiedOn", time(now()),
                    "DisplayEventTime", saved.s("EventTime"), "DisplayEventEndTime", saved.s("EventEndTime"));
            return ok("rm", "The event has been saved.", "EventId", saved.s("EventId"), "events", List.of(saved));
        });
        // a member's answer: Response (or Attendance) yes/no/maybe (or 1/2/3) with a comment
        on("group_events_attendance", q -> {
            Row e = EVENTS.get(q.p("eid"));
            if (e == null || !active(member(e.s("GroupId"), q.uid()))) {
                return fail("No such event.");
            }
            RSVPS.removeIf(r -> r.is("EventId", q.p("eid")) && r.is("UserId", q.uid()));
            String answer = (q.has("Response") ? q.p("Response") : q.p("Attendance")).toLowerCase();
            RSVPS.add(row("EventAttendeesId", id(), "UserId", q.uid(), "GroupId", e.s("GroupId"), "EventId", e.s("EventId"),
                    "Response", answer.startsWith("y") || answer.equals("1") ? "Yes" : answer.startsWith("n") || answer.equals("2") ? "No" : "Maybe",
                    "Comments", q.text("Comments"), "CreatedOn", time(now()), "ModifiedOn", time(now()), "Username", name(q.uid())));
            e.put("ModifiedOn", time(now()));
            return ok("rm", "Thank you for your response.");
        });
        on("group_events_results", q -> {
            Row e = EVENTS.get(q.p("eid"));
            if (e == null) {
                return fail("No such event.");
            }
            List<Row> answers = where(RSVPS, r -> r.is("EventId", e.s("EventId")));
            List<Row> silent = where(members(e.s("GroupId")), m -> active(m) && first(answers, r -> r.is("UserId", m.s("UserId"))) == null)
                    .stream().map(m -> row("UserId", m.s("UserId"), "GroupId", m.s("GroupId"), "EventId", e.s("EventId"),
                            "Response", "", "Comments", "", "Username", name(m.s("UserId")))).collect(Collectors.toList());
            Row result = ok("RespondedCount", answers.size(), "UnRespondedCount", silent.size(), "Total", answers.size() + silent.size(),
                    "UnKnownData", row("UnknownCount", String.valueOf(silent.size()), "UnknownLable", "No Response", "userinfo", silent));
            for (String answer : List.of("Yes", "No", "Maybe")) {
                List<Row> these = where(answers, r -> r.is("Response", answer));
                result.put(answer.equals("Maybe") ? "MayBeData" : answer + "Data", row(answer + "Count", String.valueOf(these.size()),
                        answer + "Lable", answer, "userinfo", these));
            }
            return result;
        });
        // imports the events of an iCal feed the server can read; a new feed replaces the group's earlier one
        on("group_save_ical", q -> {
            String text = q.ical;
            if (!leader(q.gid(), q.uid()) || text == null || !text.contains("BEGIN:VCALENDAR")) {
                return fail("The iCal feed could not be read.");
            }
            removeIcal(q.gid());
            String feed = id();
            for (Map<String, String> v : vevents(text)) {
                long start = icalTime(v.getOrDefault("DTSTART", ""));
                long end = v.containsKey("DTEND") ? icalTime(v.get("DTEND")) : start + 3600;
                event(q.gid(), q.uid(), v.getOrDefault("SUMMARY", ""), time(start), time(end), v.getOrDefault("DTSTART", "").length() == 8 ? "1" : "0")
                        .with("Location", v.getOrDefault("LOCATION", ""), "EventDetails", v.getOrDefault("DESCRIPTION", ""),
                                "IsIcalEvent", "1", "IcalFeedId", feed, "IcalUID", v.getOrDefault("UID", ""));
            }
            GROUPS.get(q.gid()).put("IcalUrl", q.p("icalurl"));
            return ok("rm", "The iCal feed has been added.");
        });
        on("group_update_ical", q -> {
            if (!leader(q.gid(), q.uid())) {
                return fail("Only the group leaders can remove the iCal feed.");
            }
            removeIcal(q.gid());
            GROUPS.get(q.gid()).put("IcalUrl", "");
            return ok("rm", "The iCal feed has been removed.");
        });
        on("calendarical", q -> {
            Row g = GROUPS.get(q.gid());
            if (g == null) {
                return null;
            }
            StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Mirivex//Groups//EN\r\nX-WR-CALNAME:")
                    .append(escape(g.s("Name"))).append("\r\n");
            for (Row e : where(EVENTS.values(), x -> x.is("GroupId", q.gid()) && x.is("Inactive", "0"))) {
                ics.append("BEGIN:VEVENT\r\nUID:").append(e.s("EventId")).append("@mirivex\r\nDTSTAMP:").append(utc(now()))
                        .append("\r\nDTSTART:").append(utc(timestamp(e.s("EventTime")))).append("\r\nDTEND:")
                        .append(utc(timestamp(e.s("EventEndTime").isEmpty() ? e.s("EventTime") : e.s("EventEndTime"))))
                        .append("\r\nSUMMARY:").append(escape(e.s("Title"))).append("\r\nLOCATION:").append(escape(e.s("Location")))
                        .append("\r\nDESCRIPTION:").append(escape(e.s("EventDetails"))).append("\r\nEND:VEVENT\r\n");
            }
            return FeedServer.Response.text("text/calendar; charset=utf-8", ics.append("END:VCALENDAR\r\n").toString());
        });
        // the group's events as a one-page PDF
        on("group_event_report", q -> {
            Row g = GROUPS.get(q.gid());
            if (g == null) {
                return null;
            }
            List<String> lines = new ArrayList<>(List.of(g.s("Name") + " - Events", ""));
            where(EVENTS.values(), e -> e.is("GroupId", q.gid()) && e.is("Inactive", "0")).stream()
                    .sorted(Comparator.comparingLong(e -> ((Number) e.get("EventTimeStamp")).longValue()))
                    .forEach(e -> lines.add(e.s("EventTime") + "  " + e.s("Title") + (e.s("Location").isEmpty() ? "" : "  @ " + e.s("Location"))));
            return new FeedServer.Response(200, "application/pdf", pdf(lines));
        });
    }

    private static Row event(String gid, String uid, String title, String start, String end, String allDay) {
        Row e = row("EventId", id(), "GroupId", gid, "UserId", uid, "Title", title, "EventTime", start, "EventEndTime", end,
                "DisplayEventTime", start, "DisplayEventEndTime", end, "TimeZone", ZoneId.systemDefault().getId(), "IsAllDay", allDay,
                "Location", "", "Address", "", "EventDetails", "", "IsForecastOn", "0", "IsReminderSet", "0", "ReminderTime", "",
                "IsAttendanceSet", "1", "Reoccurring", "0", "IsIcalEvent", "0", "IcalFeedId", "", "IcalUID", "", "Inactive", "0",
                "IsNew", "1", "CreatedOn", time(now()), "ModifiedOn", time(now()), "EventTimeStamp", timestamp(start));
        EVENTS.put(e.s("EventId"), e);
        return e;
    }

    private static void removeIcal(String gid) {
        where(EVENTS.values(), e -> e.is("GroupId", gid) && e.is("IsIcalEvent", "1") && e.is("Inactive", "0"))
                .forEach(e -> e.with("Inactive", "1", "ModifiedOn", time(now())));
    }

    private static long timestamp(String time) {
        try {
            return LocalDateTime.parse(time, SCHEDULE).atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            return now();
        }
    }

    /** The VEVENT blocks of an iCalendar text, each as property name -> value. */
    static List<Map<String, String>> vevents(String ics) {
        List<Map<String, String>> events = new ArrayList<>();
        Map<String, String> event = null;
        for (String line : ics.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
            int colon = line.indexOf(':');
            if (line.equals("BEGIN:VEVENT")) {
                event = new HashMap<>();
            } else if (line.equals("END:VEVENT") && event != null) {
                events.add(event);
                event = null;
            } else if (event != null && colon > 0) {
                event.put(line.substring(0, colon).split(";")[0], line.substring(colon + 1)
                        .replace("\\n", "\n").replace("\\N", "\n").replace("\\,", ",").replace("\\;", ";").replace("\\\\", "\\"));
            }
        }
        return events;
    }

    /** An iCal DATE or DATE-TIME (UTC with Z, otherwise local) in epoch seconds. */
    static long icalTime(String value) {
        try {
            LocalDateTime time = LocalDateTime.parse((value.length() == 8 ? value + "T000000" : value).substring(0, 15), ICAL);
            return (value.endsWith("Z") ? time.atZone(ZoneOffset.UTC) : time.atZone(ZoneId.systemDefault())).toEpochSecond();
        } catch (RuntimeException e) {
            return now();
        }
    }

    private static String utc(long seconds) {
        return ICAL.format(LocalDateTime.ofEpochSecond(seconds, 0, ZoneOffset.UTC)) + "Z";
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    /** A one-page PDF (Helvetica 11) of the lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 750 Td 15 TL\n");
        for (String line : lines.subList(0, Math.min(lines.size(), 46))) {
            text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(")
                    .replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(offset -> pdf.append(String.format("%010d 00000 n \n", offset)));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- photos

    private static void photos() {
        // approved photos of the group, removed ones too
        on("group_photos_list", q -> {
            Row g = GROUPS.get(q.gid());
            if (g == null) {
                return fail("No such group.");
            }
            return ok("photos", where(PHOTOS.values(), p -> p.is("GroupId", q.gid()) && p.is("IsApproved", "1"))
                            .stream().map(GroupServer::person).collect(Collectors.toList()), "server_timestamp", now(),
                    "UnApprovedPhotoCount", String.valueOf(leader(q.gid(), q.uid()) ? unapproved(q.gid()).size() : 0))
                    .plus(counts(q.gid()));
        });
        on("group_unapproved_photos_list", q -> ok("photos", unapproved(q.gid()).stream().map(GroupServer::person)
                .collect(Collectors.toList()), "server_timestamp", now()).plus(counts(q.gid())));
        // a leader's photo, or any photo where auto approval is on, is shown at once; others wait for a leader
        on("group_photos_create", q -> {
            Row g = GROUPS.get(q.gid());
            if (g == null || !active(member(q.gid(), q.uid()))) {
                return fail("You are not a member of this group.");
            }
            List<String> urls = images(q);
            if (urls.isEmpty()) {
                return fail("No photo was sent.");
            }
            boolean approved = g.is("IsPhotoAutoApprovalOn", "1") || leader(q.gid(), q.uid());
            Row photo = null;
            for (String url : urls) {
                photo = addPhoto(q.gid(), q.uid(), url, "", approved ? "1" : "0");
            }
            return ok("IsPhotoApproved", approved ? 1 : 0, "PhotoId", photo.s("PhotoId"),
                    "rm", approved ? "The photo has been added." : "The photo has been sent for approval.");
        });
        // pid: photo ids; action approve (leaders) or delete (leaders, or the photo's owner)
        on("group_photos_update", q -> {
            String uid = q.has("auid") ? q.p("auid") : q.uid();
            boolean lead = leader(q.gid(), uid);
            for (String pid : ids(q.p("pid"))) {
                Row p = PHOTOS.get(pid);
                if (p == null || !p.is("GroupId", q.gid()) || !lead && !(p.is("UserId", uid) && q.p("action").equals("delete"))) {
                    return fail("You can not change this photo.");
                }
                p.with(q.p("action").equals("approve") ? "IsApproved" : "Inactive", "1", "ModifiedOn", now());
            }
            return ok("rm", "The photos have been updated.");
        });
    }

    private static List<Row> unapproved(String gid) {
        return where(PHOTOS.values(), p -> p.is("GroupId", gid) && p.is("IsApproved", "0") && p.is("Inactive", "0"));
    }

    private static Row addPhoto(String gid, String uid, String url, String msid, String approved) {
        int[] size = size(url);
        Row p = row("PhotoId", id(), "GroupId", gid, "UserId", uid, "Image", url, "Image2x", url, "IsApproved", approved,
                "MessageId", msid, "Width", String.valueOf(size[0]), "Height", String.valueOf(size[1]), "Orientation", "0",
                "Inactive", "0", "CreatedOn", time(now()), "ModifiedOn", now());
        PHOTOS.put(p.s("PhotoId"), p);
        return p;
    }
}

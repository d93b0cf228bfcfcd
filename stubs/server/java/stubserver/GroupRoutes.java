// Stand-in group-chat backend: accounts, groups and memberships (the endpoint paths are the R.string values).
package stubserver;

import static stubserver.GroupServer.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class GroupRoutes {
    private static final String STAFF = "(?i)faculty/staff|coach";

    private GroupRoutes() {
    }

    static void on(String name, Route route) {
        ROUTES.put(name, route);
    }

    static void register() {
        accounts();
        groups();
        memberships();
    }

    // ---- accounts

    private static void accounts() {
        on("create_group_user", q -> {
            if (userByEmail(q.p("e")) != null) {
                return fail("This email address is already registered. Please sign in.");
            }
            String uid = id();
            Row u = row("UserId", uid, "InstanceId", q.p("i"), "CampusId", q.p("cmpid"), "DeviceId", q.p("d"), "Photo", "",
                    "IsNotificationOn", "1", "IsEmailNotificationOn", "1", "CreatedOn", time(now()), "Inactive", "0",
                    "UserRegistrationType", "0", "FaceBookId", "", "GoogleId", "", "CreateAccess", "1", "IsAutoApproval", 0);
            USERS.put(uid, u);
            profile(u, q);
            login(u, q);
            return ok("uid", uid, "IsAutoApproval", u.get("IsAutoApproval"), "rm", "Your profile has been created.");
        });
        // a user's own profile, or a member's profile edited by a leader
        on("update_group_user", q -> {
            Row u = user(q.uid());
            Row other = userByEmail(q.p("e"));
            if (u == null) {
                return fail("No such user.");
            }
            if (other != null && other != u) {
                return fail("This email address is already registered.");
            }
            profile(u, q);
            return ok("uid", q.uid(), "IsAutoApproval", u.get("IsAutoApproval"), "rm", "The profile has been updated.");
        });
        on("user_profile", q -> user(q.uid()) == null ? fail("No such user.") : user(q.uid()).copy().with("rc", 0, "rm", ""));
        on("group_member_reassign", q -> {
            String lf = q.has("lf") ? q.p("lf") : "0";
            Row u = lf.equals("0") ? userByEmail(q.p("e"))
                    : first(USERS.values(), x -> q.has("lid") && x.is(lf.equals("1") ? "FaceBookId" : "GoogleId", q.p("lid")));
            if (u == null || lf.equals("0") && !q.p("p").equals(PASSWORDS.get(u.s("UserId")))) {
                return fail("The email address or password is not correct.");
            }
            return ok("uid", u.s("UserId"), "RoleLabel", u.s("RoleLabel"), "FirstName", u.s("FirstName"),
                    "LastName", u.s("LastName"), "Email", u.s("Email"), "CreateAccess", u.s("CreateAccess"));
        });
        on("group_member_login_settings", q -> {
            Row u = user(q.uid());
            Row other = userByEmail(q.p("e"));
            if (u == null) {
                return fail("Please register first.");
            }
            if (q.p("lf").equals("0") && other != null && other != u) {
                return fail("This email address is already registered.");
            }
            if (q.p("lf").equals("0") && q.has("e")) {
                u.put("Email", q.p("e"));
            }
            login(u, q);
            return ok("uid", q.uid(), "rm", "Your login settings have been saved.");
        });
        on("group_member_activation", q -> {
            Row u = user(q.uid());
            if (u == null) {
                return fail("No such user.");
            }
            if (q.p("action").equals("2")) {
                sendCode(u.s("Email"));
                return u.copy().with("rc", 0, "rm", "A new activation code has been sent to " + u.s("Email") + ".");
            }
            if (!q.p("ac").equals(activationCode(u.s("Email")))) {
                return u.copy().with("rc", 1, "rm", "The activation code is not valid.");
            }
            CODES.remove(u.s("Email").toLowerCase());
            u.put("CreateAccess", "1");
            return u.copy().with("rc", 0, "rm", "Your account is now active.");
        });
        // staff who are not approved by their address state their affiliation, or give a school address for the code
        on("group_member_approval_type", q -> {
            Row u = user(q.uid());
            if (u == null) {
                return fail("No such user.");
            }
            String code = sendCode(q.p("act").equals("1") ? u.s("Email") : q.p("e"));
            CODES.put(u.s("Email").toLowerCase(), code);
            if (q.p("act").equals("1")) {
                u.put("Affiliation", q.p("af"));
                return u.copy().with("rc", 0, "IsAutoApproval", 1, "rm", "Thanks! Your affiliation has been sent for "
                        + "approval. Enter the activation code you receive by e-mail.");
            }
            return u.copy().with("rc", 0, "IsAutoApproval", 0, "rm", "An activation code has been sent to " + q.p("e") + ".");
        });
        on("group_member_forgot_password", q -> {
            Row u = userByEmail(q.p("e"));
            if (u == null) {
                return fail("No account was found for this email address.");
            }
            sendCode(u.s("Email"));
            return ok("uid", u.s("UserId"), "rm", "A password reset code has been sent to " + u.s("Email") + ".");
        });
        on("group_password_reset_code_validate", q -> {
            Row u = q.has("uid") ? user(q.uid()) : userByEmail(q.p("e"));
            if (u == null) {
                return fail("No such user.");
            }
            if (q.p("action").equals("2")) {
                sendCode(u.s("Email"));
                return u.copy().with("rc", 0, "rm", "A new code has been sent to " + u.s("Email") + ".");
            }
            if (!q.p("c").equals(activationCode(u.s("Email")))) {
                return u.copy().with("rc", 1, "rm", "The code is not valid.");
            }
            CODES.remove(u.s("Email").toLowerCase());
            RESETS.add(u.s("UserId"));
            return u.copy().with("rc", 0, "rm", "Please choose a new password.");
        });
        // with the old password, or after a valid reset code
        on("group_member_password_update", q -> {
            Row u = q.has("uid") ? user(q.uid()) : userByEmail(q.p("e"));
            if (u == null) {
                return fail("No such user.");
            }
            String uid = u.s("UserId");
            boolean allowed = q.has("op") ? q.p("op").equals(PASSWORDS.get(uid)) : !PASSWORDS.containsKey(uid) || RESETS.remove(uid);
            if (!allowed || !q.has("p")) {
                return fail(allowed ? "Please enter a new password." : "The current password is not correct.");
            }
            PASSWORDS.put(uid, q.p("p"));
            return ok("uid", uid, "rm", "Your password has been changed.");
        });
        on("group_logout", q -> {
            PUSH.remove(q.p("device"));
            return ok("rm", "You have been logged out.");
        });
        on("group_member_remove_image", q -> {
            if (user(q.uid()) != null) {
                user(q.uid()).put("Photo", "");
            }
            return ok();
        });
        on("group_user_ratingstatus", q -> ok("ratingid", q.has("rid") ? q.p("rid") : id()));
        on("group_member_ratingstatus_update", q -> ok());
        on("pushregistration", q -> {
            PUSH.put(q.p("device"), q.uid());
            return ok();
        });
        on("group_file_upload", q -> {
            List<String> urls = new ArrayList<>();
            for (FeedServer.Part part : q.r.files) {
                urls.add(store(part.data, part.type, part.filename));
            }
            return urls.isEmpty() ? fail("No file was sent.") : ok("Attachment", String.join(",", urls));
        });
        // the group client reads the institution's config feed here too
        on("config", q -> {
            String xml = fetch("http://localhost:" + FeedServer.PORT + FeedServer.BASE + "config");
            return xml == null ? new FeedServer.Response(503, "text/plain", new byte[0])
                    : FeedServer.Response.text("text/xml; charset=utf-8", xml);
        });
    }

    /** The profile fields sent; a user who takes a staff role waits for an activation code. */
    private static void profile(Row u, Req q) {
        String before = u.s("RoleLabel");
        String[][] fields = {{"fn", "FirstName"}, {"ln", "LastName"}, {"e", "Email"}, {"p", "Phone"}, {"r", "RoleLabel"},
                {"pc", "Children"}, {"guestas", "GuestAssociation"}, {"se", "SocialLoginEmail"}};
        for (String[] field : fields) {
            if (q.r.param(field[0]) != null) {
                u.put(field[1], q.p(field[0]));
            }
        }
        if (q.r.param("mr") != null) {
            u.put("MultiRoleLabels", ids(q.p("mr").replaceAll("[\\[\\]]", "")));
        }
        images(q).forEach(url -> u.put("Photo", url));
        u.put("ModifiedOn", time(now()));
        if (!u.s("RoleLabel").matches(STAFF)) {
            u.with("CreateAccess", "1", "IsAutoApproval", 0);
        } else if (!before.matches(STAFF)) {
            // a school (.edu) address gets the code at once; others state their affiliation first,
            // unless the config's GROUPFLAG sends all staff straight to the code
            boolean school = u.s("Email").toLowerCase().endsWith(".edu");
            u.with("CreateAccess", "0", "IsAutoApproval", school ? 1 : 0);
            if (school || FeedServer.groupFlag.equals("1")) {
                sendCode(u.s("Email"));
            }
        }
    }

    /** The way the user signs in: "lf" 0 e-mail and password, 1 Facebook id, 2 Google id. */
    private static void login(Row u, Req q) {
        String lf = q.has("lf") ? q.p("lf") : "0";
        u.put("LoginType", lf);
        if (lf.equals("0") && q.has("pw")) {
            PASSWORDS.put(u.s("UserId"), q.p("pw"));
        } else if (!lf.equals("0")) {
            u.put(lf.equals("1") ? "FaceBookId" : "GoogleId", q.p("lid"));
        }
    }

    // ---- groups

    private static void groups() {
        on("create_group", q -> {
            if (user(q.uid()) == null) {
                return fail("Please register before creating a group.");
            }
            if (!q.has("gi") || !q.has("gn")) {
                return fail("Please enter a group name and a group code.");
            }
            if (groupByCode(q.p("gi")) != null) {
                return fail("The group code " + q.p("gi") + " is taken. Please choose another one.");
            }
            Row g = newGroup(q.p("gi"), q.text("gn"), q.p("se"));
            GROUPS.put(g.s("GroupId"), g);
            Row m = addMember(g.s("GroupId"), q.uid(), "Leader");
            return ok("gid", g.s("GroupId"), "uid", q.uid(), "rm", "Your group has been created.", "groupdetails", groupView(g, m));
        });
        // public groups whose name or code contains the text
        on("group_list", q -> {
            String text = q.p("gi").toLowerCase();
            return ok("groups", where(GROUPS.values(), g -> g.is("GroupType", "0") && g.is("IsSWN", "0")
                    && (g.s("Name").toLowerCase().contains(text) || g.s("GroupIdentifier").toLowerCase().contains(text)))
                    .stream().map(g -> {
                        // with the name of its (first) leader, as the search rows show it
                        Row lead = first(members(g.s("GroupId")), m -> active(m) && m.is("RoleLabel", "Leader"));
                        Row u = lead == null ? row() : user(lead.s("UserId"));
                        return g.copy().with("FirstName", u.s("FirstName"), "LastName", u.s("LastName"));
                    }).collect(Collectors.toList()));
        });
        on("group_details", q -> {
            Row g = groupByCode(q.p("gi"));
            return g == null || g.is("IsSWN", "1") ? fail("No group was found with this code.") : ok("groupdetails", g);
        });
        on("group_join", q -> {
            Row g = groupByCode(q.p("gi"));
            if (g == null || g.is("IsSWN", "1")) {
                return fail("Please check the group code and try again.");
            }
            if (user(q.uid()) == null) {
                return fail("Please register first.");
            }
            String name = g.s("Name");
            Row m = member(g.s("GroupId"), q.uid());
            if (m != null && m.is("Blocked", "1")) {
                return fail("You can not join " + name + ".");
            }
            if (active(m)) {
                return row("rc", 2, "rm", "You are already a member of " + name + ".", "groupdetails", groupView(g, m));
            }
            if (m != null && m.is("Pending", "1")) {
                return row("rc", 2, "rm", "Your request to join " + name + " is awaiting approval.");
            }
            m = addMember(g.s("GroupId"), q.uid(), "Member");
            if (g.is("GroupType", "2")) {
                m.put("Pending", "1");
                return row("rc", 2, "rm", "Your request to join " + name + " has been sent to the group leaders for approval.");
            }
            return ok("rm", "You have joined " + name + ".", "groupdetails", groupView(g, m));
        });
        on("group_list_user", q -> {
            Row u = user(q.uid());
            if (u == null) {
                return fail("Please sign in.");
            }
            if (q.has("lvgid") && member(q.p("lvgid"), q.uid()) != null) {
                member(q.p("lvgid"), q.uid()).put("SeenOn", now());
            }
            List<Row> leads = new ArrayList<>();
            List<Row> joined = new ArrayList<>();
            for (Row m : where(MEMBERS.values(), m -> m.is("UserId", q.uid()))) {
                (m.is("RoleLabel", "Leader") ? leads : joined).add(groupView(GROUPS.get(m.s("GroupId")), m));
            }
            List<Row> swn = where(GROUPS.values(), g -> g.is("IsSWN", "1")).stream()
                    .map(g -> groupView(g, swnMember(g, q.uid()))).collect(Collectors.toList());
            return ok("uid", q.uid(), "server_timestamp", String.valueOf(now()), "post_max_size", 8, "uemail", u.s("Email"),
                    "RatingStatus", "0", "Leader", leads, "Member", joined, "SWNGroup", swn);
        });
        on("group_info", q -> {
            Row g = GROUPS.get(q.gid());
            Row m = g == null ? null : membership(g, q.uid());
            return m == null ? fail("No such group.") : groupView(g, m);
        });
        on("group_config", q -> {
            Row g = GROUPS.get(q.gid());
            Row m = g == null ? null : membership(g, q.uid());
            if (m == null || user(q.uid()) == null) {
                return fail("No such group.");
            }
            Row v = user(q.uid()).copy();
            v.putAll(g);
            v.putAll(m);
            return v.with("RoleLable", m.s("RoleLabel"), "rc", 0, "rm", "");
        });
        // short names from the admin-hours screen; settings sent under their GroupConfig key are stored as sent,
        // a member's own notification switches on the membership
        on("group_settings", q -> {
            Row g = GROUPS.get(q.gid());
            Row m = member(q.gid(), q.uid());
            if (g == null || m == null) {
                return fail("No such group.");
            }
            boolean lead = leader(q.gid(), q.uid());
            if (lead && (q.r.param("Name") != null && !q.has("Name") || q.r.param("GroupIdentifier") != null && !q.has("GroupIdentifier"))) {
                return fail("Please enter a group name and a group code.");
            }
            Row other = q.has("GroupIdentifier") ? groupByCode(q.p("GroupIdentifier")) : null;
            if (other != null && other != g) {
                return fail("The group code " + q.p("GroupIdentifier") + " is taken. Please choose another one.");
            }
            String[][] aliases = {{"dr", "IsDirectRepliesOn"}, {"ag", "IsMemberAgeLimitOn"}, {"ah", "IsAvailableHoursOn"},
                    {"st", "StartTime"}, {"et", "EndTime"}};
            for (String[] alias : aliases) {
                if (lead && q.r.param(alias[0]) != null) {
                    g.put(alias[1], q.p(alias[0]));
                }
            }
            Map<String, String> params = new LinkedHashMap<>(q.r.query);
            params.putAll(q.r.form);
            params.forEach((key, value) -> {
                boolean own = key.matches("Silence\\w*|Is\\w*NOn|IsGroupUserEmailNotificationsOn");
                if (Character.isUpperCase(key.charAt(0)) && !key.equals("Photo") && (own || lead)) {
                    (own ? m : g).put(key, value);
                }
            });
            if (lead && q.has("Wallpaper") && !q.p("Wallpaper").startsWith("http")) {
                g.put("Wallpaper", store(java.util.Base64.getMimeDecoder().decode(q.p("Wallpaper")), "image/jpeg", null));
            }
            if (lead) {
                images(q).forEach(url -> g.put("Icon", url));
            }
            return ok("rm", "The settings have been saved.");
        });
        on("group_default_icons", q -> ok("result", stock("icon", ".png")));
        on("group_profile_default_icons", q -> ok("result", stock("icon", ".png")));
        on("group_wallpaper_default_images", q -> ok("result", stock("wallpaper", ".png")));
    }

    private static List<String> stock(String name, String ext) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; FILES.containsKey(name + i); i++) {
            urls.add(HOST + "/files/" + name + i + ext);
        }
        return urls;
    }

    // ---- members

    private static void memberships() {
        // t: 0 everyone (removed members too, so that lists drop them), 1 leaders, 2 who could be made leaders
        on("group_members", q -> {
            String t = q.p("t");
            // leaders asked to lead count as leaders (pending their answer)
            List<Row> list = where(members(q.gid()), m -> m.is("Pending", "0") && m.is("EasyMemberStatus", "0")
                    && (t.equals("1") ? active(m) && (m.is("RoleLabel", "Leader") || m.is("IsUpdateRole", "1")) : !t.equals("2")
                    || active(m) && !m.is("RoleLabel", "Leader") && !m.is("IsUpdateRole", "1")
                    && user(m.s("UserId")).is("UserRegistrationType", "0")));
            return ok("members", views(list), "server_timestamp", now()).plus(counts(q.gid()));
        });
        // reJoinStatus 1 blocks the member from joining again
        on("group_member_delete", q -> {
            Row m = member(q.gid(), q.uid());
            if (m == null) {
                return fail("No such member.");
            }
            m.with("Inactive", "1", "Blocked", q.p("reJoinStatus").equals("1") ? "1" : "0", "ModifiedOn", now());
            return ok("rm", "The member has been removed.");
        });
        // members awaiting approval to join a protected group: auid "0" only lists them, act 1 approves, 2 declines
        on("group_member_status_change", q -> {
            Row m = member(q.gid(), q.p("auid"));
            if (!q.p("auid").equals("0") && !leader(q.gid(), q.uid())) {
                return fail("Only group leaders can approve members.");
            }
            if (m != null && m.is("Pending", "1")) {
                m.with("Pending", "0", "JoinedOn", time(now()), "ModifiedOn", now());
                if (!q.p("act").equals("1")) {
                    m.put("Inactive", "1");
                }
            }
            return ok("members", views(where(members(q.gid()), x -> x.is("Pending", "1"))));
        });
        // people the leader shares a group with, who could be invited
        on("group_easyjoin_memberslist", q -> {
            List<Row> people = where(USERS.values(), u -> {
                Row m = member(q.gid(), u.s("UserId"));
                return !u.is("UserId", q.uid()) && u.is("UserRegistrationType", "0")
                        && (m == null || m.is("Inactive", "1") && m.is("Blocked", "0"))
                        && first(MEMBERS.values(), x -> x.is("UserId", u.s("UserId")) && active(x) && leader(x.s("GroupId"), q.uid())) != null;
            });
            return ok("members", people.stream().map(u -> u.copy().with("GroupId", q.gid(), "RoleLable", "Member",
                    "mRole", u.s("RoleLabel"), "mPhoto", u.s("Photo"), "IsLeader", 0, "MemberStatus", 0)).collect(Collectors.toList()));
        });
        on("group_easy_join", q -> {
            Row g = GROUPS.get(q.gid());
            if (g == null || !leader(q.gid(), q.uid())) {
                return fail("Only group leaders can invite members.");
            }
            for (String euid : ids(q.p("euid"))) {
                if (user(euid) != null && !active(member(q.gid(), euid))) {
                    addMember(q.gid(), euid, "Member").with("EasyMemberStatus", 1,
                            "MemberPendingText", name(q.uid()) + " has invited you to join " + g.s("Name") + ".");
                }
            }
            return ok("rm", "The invitation has been sent.");
        });
        // the invited user accepts (act 1) or declines (act 2)
        on("group_easyjoin_member_status_change", q -> {
            Row m = member(q.gid(), q.p("auid"));
            if (m == null) {
                return fail("No such invitation.");
            }
            m.with("EasyMemberStatus", 0, "JoinedOn", time(now()), "ModifiedOn", now(), "MemberPendingText", "");
            if (!q.p("act").equals("1")) {
                m.put("Inactive", "1");
            }
            return ok();
        });
        // members without a smartphone, added (or edited, euid) by a leader
        on("group_member_create_by_leader", q -> {
            if (!leader(q.gid(), q.uid())) {
                return fail("Only group leaders can add members.");
            }
            Row u = q.has("euid") ? user(q.p("euid")) : userByEmail(q.p("e"));
            if (u == null) {
                u = row("UserId", id(), "Photo", "", "RoleLabel", "", "CreateAccess", "0", "Inactive", "0",
                        "UserRegistrationType", "1", "CreatedOn", time(now()));
                USERS.put(u.s("UserId"), u);
            }
            if (u.is("UserRegistrationType", "1")) {
                u.with("FirstName", q.p("fn"), "LastName", q.p("ln"), "Email", q.p("e"), "Phone", q.p("p"));
            }
            Row m = member(q.gid(), u.s("UserId"));
            if (!active(m)) {
                m = addMember(q.gid(), u.s("UserId"), "Member").with("JoinStatus", "0");
            }
            m.with("AliasRoleNames", q.text("arn"), "ModifiedOn", now());
            return ok("uid", u.s("UserId"), "rm", "The member has been saved.");
        });
        // a leader (glid) makes members (uid, a comma list) leaders, pending their acceptance, or members again;
        // without glid the user answers a change of their own role: ua accepts, ud or m declines
        on("group_member_role_update", q -> {
            String rt = q.p("rt");
            if (q.has("glid")) {
                if (!leader(q.gid(), q.p("glid"))) {
                    return fail("Only group leaders can change roles.");
                }
                for (String target : ids(q.uid())) {
                    Row m = member(q.gid(), target);
                    if (active(m) && !(rt.equals("l") && m.is("RoleLabel", "Leader"))) {
                        // a member made leader stays a member until accepting
                        m.with("RoleLabel", "Member", "IsUpdateRole", rt.equals("l") ? "1" : "0",
                                "MemberStatus", rt.equals("l") ? 1 : 0, "IsRoleChangedBy", q.p("glid"), "ModifiedOn", now(),
                                "RolePendingText", rt.equals("l") ? name(q.p("glid")) + " has changed your status to Leader." : "");
                    }
                }
                return ok("rm", "The roles have been updated.");
            }
            Row m = member(q.gid(), q.uid());
            if (m == null) {
                return fail("No such group.");
            }
            String role = !rt.equals("ua") ? "Member" : m.is("IsUpdateRole", "1") ? "Leader" : m.s("RoleLabel");
            m.with("IsUpdateRole", "0", "MemberStatus", 0, "RolePendingText", "", "ModifiedOn", now(), "RoleLabel", role);
            return ok("rm", rt.equals("ua") ? "You are now a leader of the group." : "You remain a member of the group.");
        });
    }

    private static List<Row> views(List<Row> memberships) {
        return memberships.stream().map(GroupServer::memberView).collect(Collectors.toList());
    }
}

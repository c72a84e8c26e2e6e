/*
 * Part of a stand-in for the vote app's REST server, which can't be had.
 * This file keeps all data in memory (users, polls, votes, comments, tags,
 * follows, notifications and images) and answers the /api calls.
 * Every public entry point is synchronized on this object: one lock for all.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

final class Store {

    static final int PAGE_SIZE = 10;

    static final Set<String> CALLS = Set.of("login", "view_all_poll", "view_my_following_poll",
            "vote_poll", "follow", "get_tags", "add_poll", "view_all_notifications", "view_single_poll",
            "add_comment", "view_my_poll", "view_others_poll", "delete_poll", "get_tags_polls",
            "view_search_tag_poll", "top_picvoters", "trending");

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private record User(int pk, String username, String email, String gender, String profilePic, String token) {
    }

    private record Poll(int pk, String title, String choice1, String choice2, int userFk, String created,
                        String feedType, List<Integer> tagPks) {
    }

    private record Vote(int pk, int userFk, int pollFk, int choice) {
    }

    private record Comment(int pk, int pollFk, int userFk, String text, String created) {
    }

    private record Notification(int pk, int toUser, int fromUser, String message, int refFk, String created) {
    }

    private record Tag(int pk, String name) {
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Poll> polls = new LinkedHashMap<>();
    private final List<Vote> votes = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final List<Tag> tags = new ArrayList<>();
    private final Map<Integer, Set<Integer>> following = new HashMap<>(); // follower -> followed users
    private final Map<String, byte[]> pollImages = new HashMap<>();
    private final Map<String, byte[]> userImages = new HashMap<>(); // one picture per user, made at sign-up
    private final Map<String, byte[]> shareImages = new HashMap<>();
    private int nextUser = 1;
    private int nextPoll = 1;
    private int nextVote = 1;
    private int nextComment = 1;
    private int nextNotification = 1;
    private int nextTag = 1;

    // ---- access used by ApiServer ----

    synchronized boolean isAuthorized(int userPk, String authCode) {
        User user = users.get(userPk);
        return user != null && user.token().equals(authCode);
    }

    synchronized byte[] pollImage(String name) {
        return pollImages.get(name);
    }

    synchronized byte[] userImage(String name) {
        return userImages.get(name);
    }

    synchronized byte[] shareImage(String key) {
        return shareImages.get(key);
    }

    synchronized void putShareImage(String key, byte[] data) {
        shareImages.put(key, data);
    }

    /** Answers one /api call; caller is the User-Id header (0 for login). */
    synchronized JsonObject call(String name, Form f, int caller) {
        int viewer = number(f, "user_pk", caller);
        int actor = number(f, "user_fk", caller);
        switch (name) {
            case "login":
                return login(f);
            case "view_all_poll":
                return pollList(f, viewer, p -> true);
            case "view_my_following_poll":
                return pollList(f, viewer, p -> follows(viewer, p.userFk()));
            case "vote_poll":
                return vote(f, actor);
            case "follow":
                return follow(f, actor);
            case "get_tags":
                return allTags();
            case "add_poll":
                return addPoll(f, actor);
            case "view_all_notifications":
                return notificationList(f, viewer);
            case "view_single_poll":
                return singlePoll(f, viewer);
            case "add_comment":
                return addComment(f, actor);
            case "view_my_poll":
                return userPolls(f, viewer, viewer, false);
            case "view_others_poll":
                return userPolls(f, viewer, number(f, "other_user_fk", 0), true);
            case "delete_poll":
                return deletePoll(f, actor);
            case "get_tags_polls":
                return tagCounts();
            case "view_search_tag_poll":
                String tag = f.get("tag").trim();
                return pollList(f, viewer, p -> hasTag(p, tag));
            case "top_picvoters":
                return topPicVoters(f);
            case "trending":
                return trending(f, viewer);
            default:
                throw new IllegalArgumentException("unknown call " + name);
        }
    }

    // ---- the calls ----

    private JsonObject login(Form f) {
        String username = f.get("username").trim();
        String email = f.get("email").trim();
        if (username.isEmpty() || email.isEmpty()) {
            return fail("Username and email are required.");
        }
        User user = null;
        for (User u : users.values()) {
            if (u.email().equalsIgnoreCase(email)) {
                user = u;
            }
        }
        if (user == null) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder token = new StringBuilder();
            for (byte b : bytes) {
                token.append(String.format("%02x", b));
            }
            String gender = f.get("gender").trim().toLowerCase(Locale.ROOT);
            int pk = nextUser++;
            String picture = "user_" + pk + ".png";
            userImages.put(picture, solidPng(Color.getHSBColor(pk * 0.618f % 1, 0.6f, 0.85f)));
            user = new User(pk, username, email, gender, picture, token.toString());
            users.put(user.pk(), user);
        }
        JsonObject data = userJson(user);
        put(data, "token", user.token());
        JsonObject answer = ok();
        answer.add("user_data", data);
        return answer;
    }

    private JsonObject pollList(Form f, int viewer, Predicate<Poll> filter) {
        List<Poll> list = new ArrayList<>();
        for (Poll p : newestFirst()) {
            if (filter.test(p)) {
                list.add(p);
            }
        }
        JsonObject answer = ok();
        answer.add("poll_data", pollRows(page(list, f), viewer));
        return answer;
    }

    private JsonObject vote(Form f, int actor) {
        User user = users.get(actor);
        Poll poll = polls.get(number(f, "poll_fk", 0));
        int choice = number(f, "choice", 0);
        if (user == null || poll == null) {
            return fail("Unknown user or poll.");
        }
        if (choice != 1 && choice != 2) {
            return fail("Choice must be 1 or 2.");
        }
        if (choiceOf(actor, poll.pk()) != 0) {
            return fail("You already voted on this poll.");
        }
        votes.add(new Vote(nextVote++, actor, poll.pk(), choice));
        notify(poll.userFk(), actor, user.username() + " voted on your poll", poll.pk());
        return ok();
    }

    private JsonObject follow(Form f, int actor) {
        int other = number(f, "other_user_fk", 0);
        if (!users.containsKey(actor) || !users.containsKey(other) || actor == other) {
            return fail("Cannot follow this user.");
        }
        Set<Integer> followed = following.computeIfAbsent(actor, k -> new HashSet<>());
        if ("1".equals(f.get("follow").trim())) {
            if (followed.add(other)) {
                notify(other, actor, users.get(actor).username() + " started following you", 0);
            }
        } else {
            followed.remove(other);
        }
        return ok();
    }

    private JsonObject allTags() {
        JsonArray rows = new JsonArray();
        for (Tag tag : tags) {
            JsonObject row = new JsonObject();
            put(row, "tag_pk", tag.pk());
            put(row, "tag_name", tag.name());
            rows.add(row);
        }
        JsonObject answer = ok();
        answer.add("tags", rows);
        return answer;
    }

    private JsonObject addPoll(Form f, int actor) {
        String title = f.get("title").trim();
        Form.FilePart img1 = f.file("img1");
        Form.FilePart img2 = f.file("img2");
        if (!users.containsKey(actor)) {
            return fail("Unknown user.");
        }
        if (title.isEmpty() || img1 == null || img2 == null || img1.data().length == 0 || img2.data().length == 0) {
            return fail("A title and two images are required.");
        }
        int pk = nextPoll++;
        String choice1 = "poll_" + pk + "_1" + extension(img1.filename());
        String choice2 = "poll_" + pk + "_2" + extension(img2.filename());
        pollImages.put(choice1, img1.data());
        pollImages.put(choice2, img2.data());
        List<Integer> tagPks = new ArrayList<>();
        for (String name : parseTags(f.get("tags"))) {
            Tag tag = tagNamed(name);
            if (tag == null) {
                tag = new Tag(nextTag++, name);
                tags.add(tag);
            }
            if (!tagPks.contains(tag.pk())) {
                tagPks.add(tag.pk());
            }
        }
        String feedType = f.get("feed_type").trim();
        polls.put(pk, new Poll(pk, title, choice1, choice2, actor, now(),
                feedType.isEmpty() ? "vertical" : feedType, tagPks));
        JsonObject answer = ok();
        put(answer, "poll_pk", pk);
        return answer;
    }

    private JsonObject notificationList(Form f, int viewer) {
        List<Notification> mine = new ArrayList<>();
        for (Notification n : notifications) {
            if (n.toUser() == viewer) {
                mine.add(0, n); // newest first
            }
        }
        JsonArray rows = new JsonArray();
        for (Notification n : page(mine, f)) {
            JsonObject row = new JsonObject();
            put(row, "notification_pk", n.pk());
            put(row, "message", n.message());
            put(row, "from_user_fk", n.fromUser());
            User from = users.get(n.fromUser());
            put(row, "username", from == null ? "" : from.username());
            put(row, "email", from == null ? "" : from.email());
            put(row, "gender", from == null ? "" : from.gender());
            put(row, "profile_pic", from == null ? "" : from.profilePic());
            put(row, "ref_fk", n.refFk());
            put(row, "created_time", n.created());
            rows.add(row);
        }
        JsonObject answer = ok();
        answer.add("notifications", rows);
        return answer;
    }

    private JsonObject singlePoll(Form f, int viewer) {
        Poll poll = polls.get(number(f, "poll_pk", 0));
        if (poll == null) {
            return fail("Unknown poll.");
        }
        JsonObject row = pollRow(poll, viewer);
        int[][] byGender = new int[3][2]; // [choice][0 = male, 1 = female]
        for (Vote v : votes) {
            User voter = users.get(v.userFk());
            if (v.pollFk() == poll.pk() && voter != null) {
                if (voter.gender().equals("male")) {
                    byGender[v.choice()][0]++;
                } else if (voter.gender().equals("female")) {
                    byGender[v.choice()][1]++;
                }
            }
        }
        put(row, "choice1_male", byGender[1][0]);
        put(row, "choice1_female", byGender[1][1]);
        put(row, "choice2_male", byGender[2][0]);
        put(row, "choice2_female", byGender[2][1]);
        JsonArray rows = new JsonArray();
        for (Comment c : comments) {
            if (c.pollFk() == poll.pk()) {
                User author = users.get(c.userFk());
                JsonObject comment = new JsonObject();
                put(comment, "comment_pk", c.pk());
                put(comment, "comment", c.text());
                put(comment, "user_fk", c.userFk());
                put(comment, "poll_fk", c.pollFk());
                put(comment, "username", author == null ? "" : author.username());
                put(comment, "profile_pic", author == null ? "" : author.profilePic());
                put(comment, "created_time", c.created());
                rows.add(comment);
            }
        }
        JsonObject answer = ok();
        answer.add("poll_data", row);
        answer.add("comments", rows);
        return answer;
    }

    private JsonObject addComment(Form f, int actor) {
        User user = users.get(actor);
        Poll poll = polls.get(number(f, "poll_fk", 0));
        String text = f.get("comment").trim();
        if (user == null || poll == null || text.isEmpty()) {
            return fail("Unknown poll or empty comment.");
        }
        comments.add(new Comment(nextComment++, poll.pk(), actor, text, now()));
        notify(poll.userFk(), actor, user.username() + " commented on your poll", poll.pk());
        return ok();
    }

    private JsonObject userPolls(Form f, int viewer, int owner, boolean withFollow) {
        User user = users.get(owner);
        if (user == null) {
            return fail("Unknown user.");
        }
        List<Poll> list = new ArrayList<>();
        for (Poll p : newestFirst()) {
            if (p.userFk() == owner) {
                list.add(p);
            }
        }
        JsonObject data = userJson(user);
        put(data, "total_poll", list.size());
        put(data, "total_posts", votesReceived(owner));
        if (withFollow) {
            put(data, "follow", follows(viewer, owner) ? 1 : 0);
        }
        JsonObject answer = ok();
        answer.add("user_data", data);
        answer.add("poll_data", pollRows(page(list, f), viewer));
        return answer;
    }

    private JsonObject deletePoll(Form f, int actor) {
        Poll poll = polls.get(number(f, "poll_pk", 0));
        if (poll == null || poll.userFk() != actor) {
            return fail("You can only delete your own polls.");
        }
        int pk = poll.pk();
        polls.remove(pk);
        votes.removeIf(v -> v.pollFk() == pk);
        comments.removeIf(c -> c.pollFk() == pk);
        notifications.removeIf(n -> n.refFk() == pk); // follow notifications have ref_fk 0
        pollImages.remove(poll.choice1());
        pollImages.remove(poll.choice2());
        return ok();
    }

    private JsonObject tagCounts() {
        List<int[]> counts = new ArrayList<>(); // {tag index, count}
        for (int i = 0; i < tags.size(); i++) {
            int tagPk = tags.get(i).pk();
            int count = (int) polls.values().stream().filter(p -> p.tagPks().contains(tagPk)).count();
            if (count > 0) {
                counts.add(new int[] {i, count});
            }
        }
        counts.sort((a, b) -> b[1] != a[1] ? b[1] - a[1] : a[0] - b[0]);
        JsonArray rows = new JsonArray();
        for (int[] c : counts) {
            Tag tag = tags.get(c[0]);
            JsonObject row = new JsonObject();
            put(row, "poll_tag_pk", tag.pk());
            put(row, "singletag", tag.name());
            put(row, "count", c[1]);
            rows.add(row);
        }
        JsonObject answer = ok();
        answer.add("tags", rows);
        return answer;
    }

    private JsonObject topPicVoters(Form f) {
        Map<Integer, Integer> made = new HashMap<>();
        for (Poll p : polls.values()) {
            made.merge(p.userFk(), 1, Integer::sum);
        }
        List<User> list = new ArrayList<>(users.values());
        list.sort(Comparator.comparingInt((User u) -> -made.getOrDefault(u.pk(), 0)).thenComparingInt(User::pk));
        JsonArray rows = new JsonArray();
        for (User u : page(list, f)) {
            JsonObject row = new JsonObject();
            put(row, "user_fk", u.pk());
            put(row, "username", u.username());
            put(row, "profile_pic", u.profilePic());
            put(row, "email", u.email());
            put(row, "gender", u.gender());
            put(row, "post_count", made.getOrDefault(u.pk(), 0));
            rows.add(row);
        }
        JsonObject answer = ok();
        answer.add("users", rows);
        return answer;
    }

    private JsonObject trending(Form f, int viewer) {
        List<Poll> list = newestFirst();
        Map<Integer, Integer> pollVotes = new HashMap<>();
        Map<Integer, Integer> userVotes = new HashMap<>();
        for (Vote v : votes) {
            Poll p = polls.get(v.pollFk());
            if (p != null) {
                pollVotes.merge(p.pk(), 1, Integer::sum);
                userVotes.merge(p.userFk(), 1, Integer::sum);
            }
        }
        list.sort(Comparator.comparingInt((Poll p) -> -pollVotes.getOrDefault(p.pk(), 0))
                .thenComparingInt(p -> -p.pk()));
        List<User> top = new ArrayList<>();
        for (User u : users.values()) {
            if (userVotes.containsKey(u.pk())) {
                top.add(u);
            }
        }
        top.sort(Comparator.comparingInt((User u) -> -userVotes.get(u.pk())).thenComparingInt(User::pk));
        JsonArray topRows = new JsonArray();
        for (User u : page(top, f)) {
            topRows.add(userJson(u));
        }
        JsonObject answer = ok();
        answer.add("poll_data", pollRows(page(list, f), viewer));
        answer.add("top_users", topRows);
        return answer;
    }

    // ---- helpers ----

    private JsonArray pollRows(List<Poll> list, int viewer) {
        JsonArray rows = new JsonArray();
        for (Poll p : list) {
            rows.add(pollRow(p, viewer));
        }
        return rows;
    }

    private JsonObject pollRow(Poll p, int viewer) {
        User author = users.get(p.userFk());
        int count1 = (int) votes.stream().filter(v -> v.pollFk() == p.pk() && v.choice() == 1).count();
        int count2 = (int) votes.stream().filter(v -> v.pollFk() == p.pk() && v.choice() == 2).count();
        int total = count1 + count2;
        int commentCount = (int) comments.stream().filter(c -> c.pollFk() == p.pk()).count();
        JsonObject row = new JsonObject();
        put(row, "poll_pk", p.pk());
        put(row, "title", p.title());
        put(row, "choice1", p.choice1());
        put(row, "choice2", p.choice2());
        put(row, "user_fk", p.userFk());
        put(row, "username", author == null ? "" : author.username());
        put(row, "profile_pic", author == null ? "" : author.profilePic());
        put(row, "created_time", p.created());
        put(row, "feed_type", p.feedType());
        put(row, "selected_choice", choiceOf(viewer, p.pk()));
        put(row, "answered_poll", total);
        put(row, "choice1_count", count1);
        put(row, "choice2_count", count2);
        put(row, "choice1_percentage", total == 0 ? 0 : count1 * 100 / total);
        put(row, "choice2_percentage", total == 0 ? 0 : count2 * 100 / total);
        put(row, "follow", follows(viewer, p.userFk()) ? 1 : 0);
        put(row, "comments_count", commentCount);
        return row;
    }

    private JsonObject userJson(User u) {
        JsonObject data = new JsonObject();
        put(data, "user_pk", u.pk());
        put(data, "username", u.username());
        put(data, "email", u.email());
        put(data, "gender", u.gender());
        put(data, "profile_pic", u.profilePic());
        return data;
    }

    private List<Poll> newestFirst() {
        List<Poll> list = new ArrayList<>(polls.values());
        list.sort(Comparator.comparingInt((Poll p) -> -p.pk()));
        return list;
    }

    private int choiceOf(int userPk, int pollPk) {
        for (Vote v : votes) {
            if (v.userFk() == userPk && v.pollFk() == pollPk) {
                return v.choice();
            }
        }
        return 0;
    }

    private int votesReceived(int userPk) {
        return (int) votes.stream().filter(v -> polls.get(v.pollFk()).userFk() == userPk).count();
    }

    private boolean follows(int follower, int followed) {
        Set<Integer> set = following.get(follower);
        return set != null && set.contains(followed);
    }

    private boolean hasTag(Poll p, String name) {
        Tag tag = tagNamed(name);
        return tag != null && p.tagPks().contains(tag.pk());
    }

    private Tag tagNamed(String name) {
        for (Tag tag : tags) {
            if (tag.name().equalsIgnoreCase(name)) {
                return tag;
            }
        }
        return null;
    }

    /** Reads the tags field, JSON text like [{"tag":"art"},{"tag":"food"}]; blank names are left out. */
    private static List<String> parseTags(String text) {
        List<String> names = new ArrayList<>();
        if (text.isBlank()) {
            return names;
        }
        for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
            JsonElement value = e.getAsJsonObject().get("tag");
            if (value != null && !value.getAsString().isBlank()) {
                names.add(value.getAsString().trim());
            }
        }
        return names;
    }

    private static String extension(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        if (dot >= 0) {
            String ext = filename.substring(dot + 1).toLowerCase(Locale.ROOT);
            if (ext.matches("[a-z0-9]{1,5}")) {
                return "." + ext;
            }
        }
        return ".jpg";
    }

    /** A small PNG of one colour: the picture a new user gets. */
    private static byte[] solidPng(Color color) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void notify(int toUser, int fromUser, String message, int refFk) {
        if (toUser != fromUser) {
            notifications.add(new Notification(nextNotification++, toUser, fromUser, message, refFk, now()));
        }
    }

    private static <T> List<T> page(List<T> list, Form f) {
        int from = Math.max(0, number(f, "limit_from", 0));
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static int number(Form f, String field, int fallback) {
        try {
            return Integer.parseInt(f.get(field).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static void put(JsonObject o, String key, Object value) {
        o.addProperty(key, String.valueOf(value));
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", "1");
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", "0");
        o.addProperty("message", message);
        return o;
    }
}

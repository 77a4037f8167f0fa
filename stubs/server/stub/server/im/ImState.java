// Stand-in: the chat server's state (users seen on the chat connection, friends, friend groups, requests, troops,
// messages kept for users offline, chat-room members), in memory.
package stub.server.im;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import stub.server.StubServer.Conn;

final class ImState {
    static final class User {
        final long id;
        String nickname;
        String headicon;

        User(long id) {
            this.id = id;
        }
    }

    static final class Friend {
        final long userId;
        long groupId;
        String remark;
        final long since = System.currentTimeMillis();

        Friend(long userId, long groupId) {
            this.userId = userId;
            this.groupId = groupId;
        }
    }

    static final class Group {
        final long groupId;
        String name;
        final int position;

        Group(long groupId, String name, int position) {
            this.groupId = groupId;
            this.name = name;
            this.position = position;
        }
    }

    static final class Troop {
        final long id;
        String name;
        String intro = "";
        String headicon = "";
        final long owner;
        final int type;
        final Set<Long> members = ConcurrentHashMap.newKeySet();
        final Map<Long, String> namesInTroop = new ConcurrentHashMap<>();

        Troop(long id, String name, long owner, int type) {
            this.id = id;
            this.name = name;
            this.owner = owner;
            this.type = type;
        }
    }

    final AtomicLong ids = new AtomicLong(1000);
    final Map<Long, User> users = new ConcurrentHashMap<>();
    final Map<Long, Conn> online = new ConcurrentHashMap<>();
    /** Per user: friend id -> the entry in that user's list. */
    final Map<Long, Map<Long, Friend>> friends = new ConcurrentHashMap<>();
    final Map<Long, List<Group>> groups = new ConcurrentHashMap<>();
    /** Per user: contact version, raised on each change of the friend list. */
    final Map<Long, Integer> versions = new ConcurrentHashMap<>();
    /** Per asked user: requester -> the group the requester picked. */
    final Map<Long, Map<Long, Long>> friendRequests = new ConcurrentHashMap<>();
    final Map<Long, Troop> troops = new ConcurrentHashMap<>();
    /** Per troop: users asking to join. */
    final Map<Long, Set<Long>> troopRequests = new ConcurrentHashMap<>();
    /** Frames kept for users who are offline, delivered when they ask for offline messages. */
    final Map<Long, List<String>> offline = new ConcurrentHashMap<>();
    /** Sender and time of each chat message, by uuid (for recalls). */
    final Map<String, long[]> sent = new ConcurrentHashMap<>();
    final Map<Long, Set<Long>> roomMembers = new ConcurrentHashMap<>();
    /** Partner zones (the zoneId of the partner settings that went through the custom relay): zone -> its two users. */
    final Map<String, long[]> zones = new ConcurrentHashMap<>();
    /** Device reports (call statistics, call records, app events). */
    final List<com.alibaba.fastjson.JSONObject> deviceReports = new CopyOnWriteArrayList<>();

    User user(long id) {
        return users.computeIfAbsent(id, User::new);
    }

    Map<Long, Friend> friendsOf(long id) {
        return friends.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
    }

    /** The user's friend groups; the first login gets one default group. */
    List<Group> groupsOf(long id) {
        return groups.computeIfAbsent(id, k -> {
            List<Group> list = new CopyOnWriteArrayList<>();
            list.add(new Group(ids.incrementAndGet(), "Friends", 0));
            return list;
        });
    }

    Group group(long userId, long groupId) {
        for (Group g : groupsOf(userId)) {
            if (g.groupId == groupId) return g;
        }
        return null;
    }

    long defaultGroup(long userId) {
        return groupsOf(userId).get(0).groupId;
    }

    int version(long userId) {
        return versions.getOrDefault(userId, 1);
    }

    int bump(long userId) {
        return versions.merge(userId, 2, (a, b) -> a + 1);
    }

    List<String> offlineOf(long userId) {
        return offline.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
    }

    List<Troop> troopsOf(long userId) {
        List<Troop> list = new ArrayList<>();
        for (Troop t : troops.values()) {
            if (t.members.contains(userId)) list.add(t);
        }
        return list;
    }
}

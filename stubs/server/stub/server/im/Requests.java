// Stand-in: the requests of the chat server's Get channel, answered from ImState (and the pushes they cause).
package stub.server.im;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Requests {
    static final int OK = 0, NOT_FOUND = 404, FORBIDDEN = 403, BAD = 400;
    /** Already friends (the app takes it as done). */
    static final int ALREADY_FRIENDS = 108;
    /** Not friends (the app takes a delete as done). */
    static final int NOT_FRIENDS = 115;
    /** The contact version did not change. */
    static final int UNCHANGED = 1013;

    private Requests() {
    }

    /** Fills data with the answer of one request and returns its error code. */
    static int handle(ImState st, long uid, int type, JSONObject b, JSONObject data) {
        switch (type) {
            case 9001: return allFriends(st, uid, data);
            case 9002: return allTroops(st, uid, data);
            case 9003: return searchUsers(st, uid, b, data);
            case 9004:
                if (b.getIntValue("version_id") == st.version(uid)) return UNCHANGED;
                return allFriends(st, uid, data);
            case 9005: return requestFriend(st, uid, b, data);
            case 9006: return OK;
            case 9007: return agreeFriend(st, uid, b, data);
            case 9009: return refuseFriend(st, uid, b, data);
            case 9011: return deleteFriend(st, uid, b, data);
            case 9013: return remark(st, uid, b, data);
            case 9031: return addGroup(st, uid, b, data);
            case 9033: return renameGroup(st, uid, b, data);
            case 9035: return deleteGroup(st, uid, b, data);
            case 9037: return moveFriend(st, uid, b, data);
            case 9041: return createTroop(st, uid, b, data);
            case 9043: return searchTroops(st, b, data);
            case 9045: return requestTroop(st, uid, b, data);
            case 9047: return agreeTroop(st, uid, b, data);
            case 9049: return refuseTroop(st, uid, b, data);
            case 9051: return removeMember(st, uid, b, data);
            case 9053: return nameInTroop(st, uid, b, data);
            default: return BAD;
        }
    }

    static JSONObject contact(ImState st, long userId, ImState.Friend f) {
        ImState.User u = st.user(userId);
        JSONObject c = new JSONObject();
        c.put("userId", userId);
        c.put("nickname", u.nickname == null ? String.valueOf(userId) : u.nickname);
        c.put("headicon", u.headicon);
        c.put("type", f == null ? 3 : 1);
        c.put("flag", 1);
        if (f != null) {
            c.put("groupId", f.groupId);
            c.put("remark", f.remark);
            c.put("reserve3", f.since);
        }
        return c;
    }

    static int allFriends(ImState st, long uid, JSONObject data) {
        JSONArray friends = new JSONArray();
        for (ImState.Friend f : st.friendsOf(uid).values()) friends.add(contact(st, f.userId, f));
        JSONArray groups = new JSONArray();
        for (ImState.Group g : st.groupsOf(uid)) {
            JSONObject o = new JSONObject();
            o.put("groupId", g.groupId);
            o.put("groupName", g.name);
            o.put("position", g.position);
            groups.add(o);
        }
        data.put("friends", friends);
        data.put("groups", groups);
        data.put("version_id", st.version(uid));
        return OK;
    }

    static JSONObject troop(ImState.Troop t) {
        JSONObject o = new JSONObject();
        o.put("troopId", t.id);
        o.put("troopName", t.name);
        o.put("troopIntro", t.intro);
        o.put("headicon", t.headicon);
        o.put("ownerId", t.owner);
        o.put("troopType", t.type);
        o.put("openCircle", 0);
        return o;
    }

    static JSONArray members(ImState st, ImState.Troop t) {
        JSONArray list = new JSONArray();
        for (long m : t.members) {
            ImState.User u = st.user(m);
            JSONObject o = new JSONObject();
            o.put("troopId", t.id);
            o.put("userId", m);
            o.put("nickname", u.nickname);
            o.put("headicon", u.headicon);
            o.put("nameInTroop", t.namesInTroop.get(m));
            o.put("role", m == t.owner ? 1 : 0);
            list.add(o);
        }
        return list;
    }

    static int allTroops(ImState st, long uid, JSONObject data) {
        JSONArray troops = new JSONArray();
        JSONArray members = new JSONArray();
        for (ImState.Troop t : st.troopsOf(uid)) {
            troops.add(troop(t));
            members.addAll(members(st, t));
        }
        data.put("troops", troops);
        data.put("members", members);
        return OK;
    }

    /** Users whose id is the search text or whose nickname contains it, one page. */
    static int searchUsers(ImState st, long uid, JSONObject b, JSONObject data) {
        String q = b.getString("search_data");
        if (q == null || q.trim().isEmpty()) return BAD;
        q = q.trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (ImState.User u : st.users.values()) {
            if (u.id == uid) continue;
            if (String.valueOf(u.id).equals(q) || (u.nickname != null && u.nickname.toLowerCase().contains(q))) {
                found.add(contact(st, u.id, st.friendsOf(uid).get(u.id)));
            }
        }
        page(found, b, data);
        return OK;
    }

    static void page(List<JSONObject> found, JSONObject b, JSONObject data) {
        int per = b.getIntValue("per_page") > 0 ? b.getIntValue("per_page") : 10;
        int page = Math.max(b.getIntValue("page"), 1);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * per; i < found.size() && i < page * per; i++) list.add(found.get(i));
        data.put("total", found.size());
        data.put("list", list);
    }

    static int searchTroops(ImState st, JSONObject b, JSONObject data) {
        String q = b.getString("search_data");
        if (q == null || q.trim().isEmpty()) return BAD;
        q = q.trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (ImState.Troop t : st.troops.values()) {
            if (t.type == 2 && (String.valueOf(t.id).equals(q) || t.name.toLowerCase().contains(q))) found.add(troop(t));
        }
        page(found, b, data);
        return OK;
    }

    static int requestFriend(ImState st, long uid, JSONObject b, JSONObject data) {
        long to = b.getLongValue("friend_id");
        if (to <= 0 || to == uid || !st.users.containsKey(to)) return NOT_FOUND;
        if (st.friendsOf(uid).containsKey(to)) return ALREADY_FRIENDS;
        long group = st.group(uid, b.getLongValue("add_to_group_id")) != null ? b.getLongValue("add_to_group_id") : st.defaultGroup(uid);
        st.friendRequests.computeIfAbsent(to, k -> new ConcurrentHashMap<>()).put(uid, group);
        ImState.User me = st.user(uid);
        JSONObject p = new JSONObject();
        p.put("request_user_id", uid);
        p.put("friend_id", to);
        p.put("nickname", me.nickname);
        p.put("headicon", me.headicon);
        p.put("time", System.currentTimeMillis());
        Routes.push(st, to, 8003, p);
        data.put("friend_id", to);
        return OK;
    }

    static int agreeFriend(ImState st, long uid, JSONObject b, JSONObject data) {
        long requester = b.getLongValue("send_request_user_id");
        if (st.friendsOf(uid).containsKey(requester)) return ALREADY_FRIENDS;
        Map<Long, Long> asked = st.friendRequests.getOrDefault(uid, new ConcurrentHashMap<>());
        Long requesterGroup = asked.remove(requester);
        if (requesterGroup == null) return NOT_FOUND;
        long myGroup = st.group(uid, b.getLongValue("add_to_friend_group_id")) != null ? b.getLongValue("add_to_friend_group_id") : st.defaultGroup(uid);
        ImState.Friend mine = new ImState.Friend(requester, myGroup);
        ImState.Friend theirs = new ImState.Friend(uid, requesterGroup);
        st.friendsOf(uid).put(requester, mine);
        st.friendsOf(requester).put(uid, theirs);
        data.put("friend", contact(st, requester, mine));
        data.put("version_id", st.bump(uid));
        JSONObject p = new JSONObject();
        p.put("friend", contact(st, uid, theirs));
        p.put("version_id", st.bump(requester));
        Routes.push(st, requester, 8007, p);
        return OK;
    }

    static int refuseFriend(ImState st, long uid, JSONObject b, JSONObject data) {
        long requester = b.getLongValue("request_user_id");
        Map<Long, Long> asked = st.friendRequests.getOrDefault(uid, new ConcurrentHashMap<>());
        if (asked.remove(requester) == null) return NOT_FOUND;
        ImState.User me = st.user(uid);
        JSONObject p = new JSONObject();
        p.put("request_user_id", requester);
        p.put("friend_id", uid);
        p.put("nickname", me.nickname);
        p.put("headicon", me.headicon);
        Routes.push(st, requester, 8009, p);
        data.put("request_user_id", requester);
        return OK;
    }

    static int deleteFriend(ImState st, long uid, JSONObject b, JSONObject data) {
        long friend = b.getLongValue("friend_id");
        if (st.friendsOf(uid).remove(friend) == null) return NOT_FRIENDS;
        st.friendsOf(friend).remove(uid);
        data.put("friend_id", friend);
        data.put("version_id", st.bump(uid));
        JSONObject p = new JSONObject();
        p.put("friend_id", uid);
        p.put("version_id", st.bump(friend));
        Routes.push(st, friend, 9010, p);
        return OK;
    }

    static int remark(ImState st, long uid, JSONObject b, JSONObject data) {
        ImState.Friend f = st.friendsOf(uid).get(b.getLongValue("friend_id"));
        if (f == null) return NOT_FRIENDS;
        f.remark = b.getString("friend_new_remark");
        data.put("friendId", f.userId);
        data.put("friendNewRemark", f.remark);
        data.put("content", f.remark);
        data.put("version_id", st.bump(uid));
        return OK;
    }

    static int addGroup(ImState st, long uid, JSONObject b, JSONObject data) {
        String name = b.getString("group_name");
        if (name == null || name.trim().isEmpty()) return BAD;
        List<ImState.Group> groups = st.groupsOf(uid);
        for (ImState.Group g : groups) if (g.name.equals(name)) return 9031;
        ImState.Group g = new ImState.Group(st.ids.incrementAndGet(), name, groups.size());
        groups.add(g);
        st.bump(uid);
        data.put("groupId", g.groupId);
        data.put("groupName", g.name);
        data.put("content", g.name);
        data.put("position", g.position);
        return OK;
    }

    static int renameGroup(ImState st, long uid, JSONObject b, JSONObject data) {
        ImState.Group g = st.group(uid, b.getLongValue("group_id"));
        String name = b.getString("group_new_name");
        if (g == null) return NOT_FOUND;
        if (name == null || name.trim().isEmpty()) return BAD;
        g.name = name;
        st.bump(uid);
        data.put("groupId", g.groupId);
        data.put("groupNewName", g.name);
        data.put("content", g.name);
        return OK;
    }

    /** The default group stays; friends of a deleted group go to it. */
    static int deleteGroup(ImState st, long uid, JSONObject b, JSONObject data) {
        long id = b.getLongValue("group_id");
        ImState.Group g = st.group(uid, id);
        if (g == null) return NOT_FOUND;
        if (id == st.defaultGroup(uid)) return FORBIDDEN;
        st.groupsOf(uid).remove(g);
        for (ImState.Friend f : st.friendsOf(uid).values()) if (f.groupId == id) f.groupId = st.defaultGroup(uid);
        st.bump(uid);
        data.put("groupId", id);
        return OK;
    }

    static int moveFriend(ImState st, long uid, JSONObject b, JSONObject data) {
        ImState.Friend f = st.friendsOf(uid).get(b.getLongValue("friend_id"));
        if (f == null) return NOT_FRIENDS;
        if (st.group(uid, b.getLongValue("to_group_id")) == null) return NOT_FOUND;
        f.groupId = b.getLongValue("to_group_id");
        data.put("version_id", st.bump(uid));
        return OK;
    }

    static int createTroop(ImState st, long uid, JSONObject b, JSONObject data) {
        String name = b.getString("troop_name");
        if (name == null || name.trim().isEmpty()) return BAD;
        ImState.Troop t = new ImState.Troop(st.ids.incrementAndGet(), name, uid, b.getIntValue("troop_type"));
        t.members.add(uid);
        JSONArray friends = b.getJSONArray("friends");
        if (friends != null) {
            for (int i = 0; i < friends.size(); i++) {
                long f = friends.getLongValue(i);
                if (st.friendsOf(uid).containsKey(f)) t.members.add(f);
            }
        }
        st.troops.put(t.id, t);
        fillTroop(st, t, data);
        for (long m : t.members) {
            if (m != uid) {
                JSONObject p = new JSONObject();
                fillTroop(st, t, p);
                p.put("requester_user_id", m);
                Routes.push(st, m, 8013, p);
            }
        }
        return OK;
    }

    static void fillTroop(ImState st, ImState.Troop t, JSONObject data) {
        data.put("troop_id", t.id);
        data.put("troop_name", t.name);
        data.put("troop", troop(t));
        data.put("members", members(st, t));
    }

    static int requestTroop(ImState st, long uid, JSONObject b, JSONObject data) {
        ImState.Troop t = st.troops.get(b.getLongValue("troop_id"));
        if (t == null) return NOT_FOUND;
        if (t.members.contains(uid)) return 319;
        st.troopRequests.computeIfAbsent(t.id, k -> ConcurrentHashMap.newKeySet()).add(uid);
        ImState.User me = st.user(uid);
        JSONObject p = new JSONObject();
        p.put("troop_id", t.id);
        p.put("troop_name", t.name);
        p.put("requester_user_id", uid);
        p.put("nickname", me.nickname);
        p.put("headicon", me.headicon);
        Routes.push(st, t.owner, 8011, p);
        data.put("troop_id", t.id);
        data.put("troop_name", t.name);
        return OK;
    }

    static int agreeTroop(ImState st, long uid, JSONObject b, JSONObject data) {
        ImState.Troop t = st.troops.get(b.getLongValue("troop_id"));
        long requester = b.getLongValue("requester_user_id");
        if (t == null) return NOT_FOUND;
        if (t.owner != uid) return FORBIDDEN;
        Set<Long> asked = st.troopRequests.getOrDefault(t.id, ConcurrentHashMap.newKeySet());
        if (!asked.remove(requester) && !t.members.contains(requester)) return NOT_FOUND;
        t.members.add(requester);
        fillTroop(st, t, data);
        data.put("requester_user_id", requester);
        JSONObject p = new JSONObject();
        fillTroop(st, t, p);
        p.put("requester_user_id", requester);
        Routes.push(st, requester, 8013, p);
        return OK;
    }

    static int refuseTroop(ImState st, long uid, JSONObject b, JSONObject data) {
        ImState.Troop t = st.troops.get(b.getLongValue("troop_id"));
        long requester = b.getLongValue("requester_user_id");
        if (t == null) return NOT_FOUND;
        if (t.owner != uid) return FORBIDDEN;
        if (!st.troopRequests.getOrDefault(t.id, ConcurrentHashMap.newKeySet()).remove(requester)) return NOT_FOUND;
        JSONObject p = new JSONObject();
        p.put("troop_id", t.id);
        p.put("troop_name", t.name);
        p.put("requester_user_id", requester);
        Routes.push(st, requester, 8017, p);
        data.putAll(p);
        return OK;
    }

    static int removeMember(ImState st, long uid, JSONObject b, JSONObject data) {
        ImState.Troop t = st.troops.get(b.getLongValue("troop_id"));
        long member = b.getLongValue("member_id");
        if (t == null) return NOT_FOUND;
        if (t.owner != uid || member == uid) return FORBIDDEN;
        if (!t.members.remove(member)) return NOT_FOUND;
        data.put("troop_id", t.id);
        data.put("member_id", member);
        JSONObject p = new JSONObject();
        p.putAll(data);
        Routes.push(st, member, 9052, p);
        return OK;
    }

    static int nameInTroop(ImState st, long uid, JSONObject b, JSONObject data) {
        ImState.Troop t = st.troops.get(b.getLongValue("troop_id"));
        String name = b.getString("new_name_in_troop");
        if (t == null || !t.members.contains(uid)) return NOT_FOUND;
        if (name == null || name.trim().isEmpty()) return BAD;
        t.namesInTroop.put(uid, name);
        JSONObject content = new JSONObject();
        content.put("troop_id", t.id);
        content.put("new_name_in_troop", name);
        data.putAll(content);
        data.put("content", content);
        return OK;
    }
}

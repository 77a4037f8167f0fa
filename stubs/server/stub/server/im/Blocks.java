// Stand-in: the chat server's side of blocking: a user blocks another (kept in the account state's list of blocked
// strangers, which get_stranger_block_list / remove_stranger_block read and clear), a friend blocked stops being a
// friend, the blocker's phone is told (8035, or 9058 for a friend), and messages from the blocked user are refused.
package stub.server.im;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import stub.server.StubServer;
import stub.server.account.AccountState;
import stub.server.core.Accounts;

final class Blocks {
    /** Push to the blocker: a stranger blocked; a friend blocked (the friend list changes too). */
    static final int STRANGER_BLOCKED = 8035, FRIEND_BLOCKED = 9058;

    private Blocks() {
    }

    static void register(StubServer s, ImState st) {
        s.route("/api/room/add_stranger_block", r -> block(s, st, stub.server.core.Routes.userId(s, r), r.longParam("block_id", 0)));
    }

    static List<Long> blockedBy(StubServer s, long uid) {
        return s.state(AccountState.class).strangersOf(uid);
    }

    /** Whether the receiver has blocked the sender (messages and calls from him are refused). */
    static boolean refuses(StubServer s, long receiver, long sender) {
        return receiver > 0 && blockedBy(s, receiver).contains(sender);
    }

    static JSONObject block(StubServer s, ImState st, long uid, long blockId) {
        if (uid <= 0) return StubServer.fail(1001, "not logged in");
        if (blockId <= 0 || blockId == uid) return StubServer.fail(400, "block_id missing");
        List<Long> list = blockedBy(s, uid);
        if (!list.contains(blockId)) list.add(blockId);
        JSONObject p = new JSONObject();
        p.put("friend_id", blockId);
        Accounts.User u = s.state(Accounts.class).byId.get(blockId);
        ImState.User seen = st.users.get(blockId);
        p.put("nickname", u != null ? u.json.getString("nickname") : seen != null ? seen.nickname : "");
        p.put("headicon", u != null ? u.json.getString("headIcon") : seen != null ? seen.headicon : "");
        int type = STRANGER_BLOCKED;
        if (st.friendsOf(uid).remove(blockId) != null) {
            st.friendsOf(blockId).remove(uid);
            p.put("version_id", st.bump(uid));
            JSONObject gone = new JSONObject();
            gone.put("friend_id", uid);
            gone.put("version_id", st.bump(blockId));
            Routes.push(st, blockId, 9010, gone);
            type = FRIEND_BLOCKED;
        }
        Routes.push(st, uid, type, p);
        JSONObject data = new JSONObject();
        data.put("block_id", blockId);
        data.put("type", type);
        return StubServer.ok(data);
    }
}

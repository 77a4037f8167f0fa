// Stand-in: the backend's accounts and login sessions, in memory (one instance per server, StubServer.state).
package stub.server.core;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Accounts {

    /** One account; the JSON is what the app reads as its user (SocialContact fields and rights). */
    public static final class User {
        public final long id;
        public final String telephone;
        public String password;
        public final JSONObject json = new JSONObject();

        User(long id, String telephone, String password) {
            this.id = id;
            this.telephone = telephone;
            this.password = password;
        }
    }

    private final AtomicLong nextId = new AtomicLong(10001);
    private final SecureRandom random = new SecureRandom();
    public final Map<String, User> byPhone = new ConcurrentHashMap<>();
    public final Map<Long, User> byId = new ConcurrentHashMap<>();
    /** session token -> user id */
    public final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** SMS codes sent to a telephone, for login by code and registration. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Telephones whose code was checked before registering. */
    public final Set<String> verifiedPhones = ConcurrentHashMap.newKeySet();
    /** Where the backend serves each account's own picture (this address, then ID.png); set as it starts. */
    public volatile String avatars;

    public synchronized User create(String telephone, String password) {
        User u = new User(nextId.getAndIncrement(), telephone, password);
        u.json.put("id", u.id);
        u.json.put("telephone", telephone);
        u.json.put("nickname", "user" + u.id);
        u.json.put("headIcon", avatars == null ? "" : avatars + u.id + ".png");
        u.json.put("sex", 2);
        u.json.put("vip", 0);
        u.json.put("user_type", 0);
        u.json.put("is_identify_idcard", "f");
        u.json.put("quota", 3);
        u.json.put("account_status", 0);
        u.json.put("privilege_level", 0);
        u.json.put("anchor_type", 0);
        u.json.put("register_time", System.currentTimeMillis() / 1000);
        u.json.put("s_remain_times", 1);
        u.json.put("a_remain_times", 1);
        byPhone.put(telephone, u);
        byId.put(u.id, u);
        return u;
    }

    public String openSession(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        String token = sb.toString();
        sessions.put(token, u.id);
        return token;
    }

    public User bySession(String token) {
        if (token == null) {
            return null;
        }
        Long id = sessions.get(token);
        return id == null ? null : byId.get(id);
    }
}

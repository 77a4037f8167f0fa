// Stand-in backend state of the start part: the video tag and category lists, the gift catalogue and the gifts
// sent, each user's free message quota for the day, and share counts.
package stub.server.start;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class StartState {

    static final int FREE_MESSAGES_A_DAY = 20;

    private final JSONArray tags = new JSONArray();
    private final JSONArray categories = new JSONArray();
    private final JSONArray gifts = new JSONArray();
    final List<JSONObject> sentGifts = new CopyOnWriteArrayList<>();
    private final Map<Long, String> quotaDay = new ConcurrentHashMap<>();
    private final Map<Long, Integer> quotaUsed = new ConcurrentHashMap<>();
    private final Map<String, Integer> shares = new ConcurrentHashMap<>();

    StartState() {
        String[][] tagNames = {{"Movies", "1"}, {"Series", "1"}, {"Music", "1"}, {"Games", "2"}, {"Sports", "2"}, {"News", "2"}};
        for (int i = 0; i < tagNames.length; i++) {
            JSONObject t = new JSONObject();
            t.put("id", i + 1);
            t.put("name", tagNames[i][0]);
            t.put("classify", Integer.parseInt(tagNames[i][1]));
            if (tagNames[i][1].equals("2")) t.put("type_name", tagNames[i][0]);
            tags.add(t);
        }
        String[] categoryNames = {"Romance", "Comedy", "Action", "Documentary", "Animation"};
        for (int i = 0; i < categoryNames.length; i++) {
            JSONObject c = new JSONObject();
            c.put("id", i + 1);
            c.put("name", categoryNames[i]);
            c.put("typeFor", i < 3 ? 2 : 1);
            categories.add(c);
        }
        Object[][] giftRows = {{"Rose", 1, 1}, {"Heart", 5, 1}, {"Kiss", 10, 2}, {"Ring", 52, 3}, {"Castle", 520, 3}, {"Rocket", 1314, 3}};
        for (int i = 0; i < giftRows.length; i++) {
            JSONObject g = new JSONObject();
            g.put("id", "g" + (i + 1));
            g.put("name", giftRows[i][0]);
            g.put("description", giftRows[i][0] + " for you");
            g.put("price", giftRows[i][1]);
            g.put("type", giftRows[i][2]);
            g.put("gift_preview", "");
            g.put("gift_url", "");
            g.put("play_num", 1);
            g.put("status", 1);
            gifts.add(g);
        }
    }

    /** classify 1: live tags, 2: video types (whose name the app reads as type_name). */
    JSONArray tags(int classify) {
        JSONArray out = new JSONArray();
        for (Object o : tags) {
            if (((JSONObject) o).getIntValue("classify") == classify) {
                out.add(o);
            }
        }
        return out;
    }

    JSONArray categories() {
        return categories;
    }

    JSONObject giftPage(int page, int perPage) {
        int size = Math.max(1, perPage);
        int from = Math.max(0, (page - 1) * size);
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(gifts.size(), from + size); i++) {
            list.add(gifts.get(i));
        }
        JSONObject o = new JSONObject();
        o.put("list", list);
        o.put("has_more", from + size < gifts.size());
        return o;
    }

    JSONObject gift(String id) {
        for (Object o : gifts) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    void recordGift(long from, long to, String giftId) {
        JSONObject g = new JSONObject();
        g.put("from", from);
        g.put("to", to);
        g.put("gift", giftId);
        g.put("time", System.currentTimeMillis());
        sentGifts.add(g);
    }

    /** Today's free messages: {day, num left, total_num}. */
    synchronized JSONObject freeQuota(long uid) {
        String today = LocalDate.now().toString();
        if (!today.equals(quotaDay.get(uid))) {
            quotaDay.put(uid, today);
            quotaUsed.put(uid, 0);
        }
        JSONObject q = new JSONObject();
        q.put("day", LocalDate.now().getDayOfYear());
        q.put("num", Math.max(0, FREE_MESSAGES_A_DAY - quotaUsed.get(uid)));
        q.put("total_num", FREE_MESSAGES_A_DAY);
        return q;
    }

    int share(String contentId) {
        return shares.merge(contentId, 1, Integer::sum);
    }
}

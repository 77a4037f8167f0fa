// Stand-in: the backend's report settings, running campaign and newbie tasks, in memory (StubServer.state).
package stub.server.core;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Tasks {

    /** Report intervals (seconds) and the report types wanted. */
    public int synchTime = 60;
    public int wallTime = 60;
    public int[] reportTypes = {2, 4};

    /** The campaign: type 3 = play together for gameTime seconds, golds per report. */
    public int actType = 3;
    public String actTitle = "Play together";
    public int actGameTime = 300;
    public int actGolds = 10;
    public long actStart = System.currentTimeMillis() / 1000 - 24 * 3600;
    public long actEnd = System.currentTimeMillis() / 1000 + 30L * 24 * 3600;

    /** The newest app version offered, and whether it must be installed. */
    public int latestVersion = 1;
    public String latestVersionName = "1.0";
    public int forceUpdate = 0;

    /** Coins for finishing each newbie task. */
    public final Map<Integer, Integer> taskRewards = new ConcurrentHashMap<>();

    /** user id -> tasks done, tasks whose reward was collected */
    public final Map<Long, Set<Integer>> done = new ConcurrentHashMap<>();
    public final Map<Long, Set<Integer>> collected = new ConcurrentHashMap<>();
    /** user id -> golds won in campaigns, coins from tasks */
    public final Map<Long, Integer> golds = new ConcurrentHashMap<>();
    public final Map<Long, Integer> coins = new ConcurrentHashMap<>();
    /** user id + ":" + type -> usage reports received */
    public final Map<String, Integer> reports = new ConcurrentHashMap<>();

    public Tasks() {
        for (int id = 1; id <= 10; id++) {
            taskRewards.put(id, 10);
        }
    }

    public Set<Integer> doneOf(long uid) {
        return done.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    public Set<Integer> collectedOf(long uid) {
        return collected.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }
}

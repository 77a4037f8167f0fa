// Stand-in backend state: each user's coins (spent on gifts, earned from gifts and rewarded videos).
package stub.server.start;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Wallet {

    public static final int REWARD_VIDEO_COINS = 10;
    public static final int REWARD_VIDEOS_A_DAY = 5;

    private final Map<Long, Integer> coins = new ConcurrentHashMap<>();
    private final Map<Long, String> rewardDay = new ConcurrentHashMap<>();
    private final Map<Long, Integer> rewardsToday = new ConcurrentHashMap<>();

    public int balance(long uid) {
        return coins.getOrDefault(uid, 0);
    }

    public void add(long uid, int amount) {
        coins.merge(uid, amount, Integer::sum);
    }

    /** Takes amount when the user has it; false (nothing taken) otherwise. */
    public synchronized boolean spend(long uid, int amount) {
        int have = balance(uid);
        if (amount < 0 || have < amount) {
            return false;
        }
        coins.put(uid, have - amount);
        return true;
    }

    /** Credits one rewarded video; 0 once the day's limit is reached. */
    public synchronized int rewardVideo(long uid) {
        String today = LocalDate.now().toString();
        if (!today.equals(rewardDay.get(uid))) {
            rewardDay.put(uid, today);
            rewardsToday.put(uid, 0);
        }
        int done = rewardsToday.get(uid);
        if (done >= REWARD_VIDEOS_A_DAY) {
            return 0;
        }
        rewardsToday.put(uid, done + 1);
        add(uid, REWARD_VIDEO_COINS);
        return REWARD_VIDEO_COINS;
    }
}

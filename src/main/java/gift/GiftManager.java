package gift;

import com.elnovio.basic.AppConfig;
import com.elnovio.customview.gift.svga.models.GiftDataList;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.manager.SessionManager;
import com.elnovio.webview.ApiRequest;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The gifts the server offers, kept to name a gift that arrives as an id or animation address.
 * The list loads on first use; a gift not known yet is null until it has.
 */
public class GiftManager {

    private static final int PAGE_SIZE = 100;
    private static GiftManager instance;

    private final Map<String, GiftDataModel> byKey = new ConcurrentHashMap<>();
    private volatile boolean loading;
    private volatile boolean loaded;

    public static synchronized GiftManager getInstance() {
        if (instance == null) {
            instance = new GiftManager();
        }
        return instance;
    }

    /** The gift with this id, animation or preview address; null when unknown. */
    public GiftDataModel findGift(String key) {
        if (!loaded) {
            load();
        }
        return key == null ? null : byKey.get(key);
    }

    /** Forgets the gifts (another user, another language); the next lookup loads them again. */
    public void clear() {
        byKey.clear();
        loaded = false;
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        ApiRequest request = new ApiRequest("api/synch/get_gift_list_v2");
        request.addParam("page", 1);
        request.addParam("per_page", PAGE_SIZE);
        request.addParam("lang", AppConfig.languageIndex);
        request.addParam("area", AppConfig.getRegionId());
        request.addParam("os", SessionManager.getInstance().getReservedValue());
        request.setResultClass(GiftDataList.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest r) {
                Object result = r.getResult();
                if (result instanceof GiftDataList) {
                    List<GiftDataModel> gifts = ((GiftDataList) result).getDataList();
                    if (gifts != null) {
                        for (GiftDataModel g : gifts) {
                            put(g.getId(), g);
                            put(g.getGiftUrl(), g);
                            put(g.getGiftPreview(), g);
                        }
                    }
                    loaded = true;
                }
                loading = false;
            }

            @Override
            public void requestFailed(ApiRequest r, int code, String msg) {
                loading = false;
            }
        });
        request.send(0);
    }

    private void put(String key, GiftDataModel gift) {
        if (key != null && !key.isEmpty()) {
            byKey.put(key, gift);
        }
    }
}

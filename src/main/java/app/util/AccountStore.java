package app.util;

import com.elnovio.account.model.VIPChargeModel;
import com.elnovio.basic.AppConfig;
import com.elnovio.webview.ApiRequest;

/**
 * The last known balance (VIPChargeModel from api/account/get_balance_code, AES baseTwoKey),
 * stamped with the time it was stored.
 */
public class AccountStore {

    private static volatile VIPChargeModel chargeModel;

    public static VIPChargeModel getChargeModel() {
        return chargeModel;
    }

    public static void save(VIPChargeModel model) {
        if (model != null) {
            model.setValueTime(System.currentTimeMillis());
        }
        chargeModel = model;
    }

    public static void setChargeModel(VIPChargeModel model) {
        save(model);
    }

    public static void saveBalance(VIPChargeModel model) {
        save(model);
    }

    public static void saveCharge(VIPChargeModel model) {
        save(model);
    }

    public static void saveVipModel(VIPChargeModel model) {
        save(model);
    }

    /**
     * With useCache and a stored balance, answers from it at once; otherwise asks the server,
     * stores the answer and calls back on the main thread.
     */
    public static void fetchCharge(boolean useCache, final ChargeCallback callback) {
        VIPChargeModel cached = chargeModel;
        if (useCache && cached != null) {
            callback.onResult(true, cached);
            return;
        }
        new ApiRequest("api/account/get_balance_code").setModelClass(VIPChargeModel.class)
                .setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFinished(ApiRequest request) {
                        VIPChargeModel model = (VIPChargeModel) request.getData(AppConfig.baseTwoKey);
                        if (model != null) {
                            save(model);
                        }
                        callback.onResult(model != null, model);
                    }

                    @Override
                    public void requestFailed(ApiRequest request, int code, String msg) {
                        callback.onResult(false, null);
                    }
                }).send(1);
    }

    public interface ChargeCallback {
        void onResult(boolean success, VIPChargeModel model);
    }

    public interface Callback {
        void onResult(boolean success, int accountBalance);
    }
}

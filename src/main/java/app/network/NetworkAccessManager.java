/*
 * Resolves the server endpoints the app connects to (api, www, websocket, file, upload, video,
 * stun and turn). It chooses among a built-in default model, a model picked from a static strategy
 * list and a model picked from a remotely loaded strategy. Each field getter returns the value
 * from dynamicModel when that model is set and the field passes StringUtils.isNotEmpty; otherwise
 * it returns the default model's value. initStrategyModel runs the static selection first and then
 * requests the dynamic strategy, whose callback can replace the static choice. After a switch,
 * AppConfig.refreshUrls and ChatConfig.reInitDomain are called, and the callback sends the current
 * model to the Flutter side under the key onAccessNet.
 */
package app.network;

import logging.Logger;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.DebugLogger;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.utils.network.model.DynamicNetStrategy;
import com.elnovio.utils.network.model.NetStrategyModel;
import com.elnovio.utils.network.model.StaticNetStrategy;
import com.ivideo.security.SecurityUtils;

import app.util.StringUtils;

public abstract class NetworkAccessManager {

    /**
     * Built once when the class loads, from SecurityUtils values, and never reassigned, so it is
     * the last fallback for every getter.
     */
    private final static NetStrategyModel defaultModel = createDefaultModel();
    /**
     * The selected strategy, set by initStaticModel or by the dynamic callback. While it is null,
     * every getter returns the default value.
     */
    private static NetStrategyModel dynamicModel;
    /**
     * Parsed static strategy list, kept so that the dynamic callback's force 1 branch can choose
     * from it after initStaticModel has run.
     */
    private static StaticNetStrategy staticModels;

    /**
     * The fallback is per field: if dynamicModel is set but its api is empty, the default api is
     * returned while the other fields may still come from dynamicModel.
     */
    public static String getApi() {
        if (dynamicModel != null && StringUtils.isNotEmpty(dynamicModel.getApi())) {
            return dynamicModel.getApi();
        }
        return defaultModel.getApi();
    }

    /**
     * The default uses id 0 and type, priority and status 1. The file, file1 and file2 fields all
     * get the same getFileServerIp value, and api and www both get getBaseDomainIp.
     */
    private static NetStrategyModel createDefaultModel() {
        NetStrategyModel defaultModel = new NetStrategyModel();
        defaultModel.setId(0);
        defaultModel.setType(1);
        defaultModel.setPriority(1);
        defaultModel.setStatus(1);

        String turn, stun, ws, ws1, file, file1, file2, upload, video, api, www;

        turn = SecurityUtils.getTurnServerIp();
        stun = SecurityUtils.getStunServerIp();

        ws = SecurityUtils.getWsServer2();
        ws1 = SecurityUtils.getWsServer4();

        file = SecurityUtils.getFileServerIp();
        file1 = SecurityUtils.getFileServerIp();
        file2 = SecurityUtils.getFileServerIp();

        upload = SecurityUtils.getMainUploadServerIp();
        video = SecurityUtils.getVideoServerIp();
        api = SecurityUtils.getBaseDomainIp();
        www = SecurityUtils.getBaseDomainIp();

        defaultModel.setTurn(turn);
        defaultModel.setStun(stun);
        defaultModel.setWs(ws);
        defaultModel.setWs1(ws1);
        defaultModel.setFile(file);
        defaultModel.setFile1(file1);
        defaultModel.setFile2(file2);
        defaultModel.setUpload(upload);
        defaultModel.setVideo(video);
        defaultModel.setApi(api);
        defaultModel.setWww(www);
        return defaultModel;
    }

    public static String getFile1() {
        Logger.debug("otter, NetworkAccessManager getFile1 ServerUrl.... ");

        if (dynamicModel != null && StringUtils.isNotEmpty(dynamicModel.getFile1())) {
            return dynamicModel.getFile1();
        }
        return defaultModel.getFile1();
    }

    public static String getFile2() {
        Logger.debug("otter, NetworkAccessManager getFile2 ServerUrl.... ");
        if (dynamicModel != null && StringUtils.isNotEmpty(dynamicModel.getFile2())) {
            return dynamicModel.getFile2();
        }
        return defaultModel.getFile2();
    }

    public static String getFile() {
        Logger.debug("otter, NetworkAccessManager getFileServerUrl.... ");

        if (dynamicModel != null && StringUtils.isNotEmpty(dynamicModel.getFile())) {
            return dynamicModel.getFile();
        }
        return defaultModel.getFile();
    }

    /**
     * Unlike the field getters, this returns the whole model with no per-field fallback, so empty
     * fields in a selected model reach the onAccessNet message unchanged.
     */
    public static NetStrategyModel getCurrentModel() {
        if (dynamicModel != null) {
            return dynamicModel;
        }
        return defaultModel;
    }

    public static String getStun() {
        if (dynamicModel != null && StringUtils.isNotEmpty(dynamicModel.getStun())) {
            return dynamicModel.getStun();
        }
        return defaultModel.getStun();
    }

    public static String getTurn() {
        if (dynamicModel != null && StringUtils.isNotEmpty(dynamicModel.getTurn())) {
            return dynamicModel.getTurn();
        }
        return defaultModel.getTurn();
    }

    public static String getUpload() {
        if (dynamicModel != null && StringUtils.isNotEmpty(dynamicModel.getUpload())) {
            return dynamicModel.getUpload();
        }
        return defaultModel.getUpload();
    }

    public static String getVideo() {
        if (dynamicModel != null && StringUtils.isNotEmpty(dynamicModel.getVideo())) {
            return dynamicModel.getVideo();
        }
        return defaultModel.getVideo();
    }

    public static String getWs1() {
        if (dynamicModel != null && StringUtils.isNotEmpty(dynamicModel.getWs1())) {
            return dynamicModel.getWs1();
        }
        return defaultModel.getWs1();
    }

    /**
     * Only the websocket getter logs the value it picked from the selected model.
     */
    public static String getWs() {
        if (dynamicModel != null && StringUtils.isNotEmpty(dynamicModel.getWs())) {
            Logger.debug("otter....getWsServerUrl: " + dynamicModel.getWs());
            return dynamicModel.getWs();
        }
        return defaultModel.getWs();
    }

    public static String getWww() {
        if (dynamicModel != null && StringUtils.isNotEmpty(dynamicModel.getWww())) {
            return dynamicModel.getWww();
        }
        return defaultModel.getWww();
    }

    /**
     * Asks DynamicStrategyManager for a strategy; all selection and reporting happens inside the
     * callback, whenever it runs.
     */
    private static void initDynamicModel(Context context) {
        DynamicStrategyManager.getInstance().loadDynamicStrategy(context, new DynamicStrategyManager.StrategyCallback() {
            @Override
            public void onResult(boolean isOK, DynamicNetStrategy dynamicNetStrategy) {
                if (isOK) {
                    Logger.debug("otter, NetworkAccessManager initDynamicModel.... 获取动态策略成功: " + dynamicNetStrategy + " 策略方案: " + dynamicNetStrategy.getForce());
                    // force 1: pick a static model by id, force 2: pick a dynamic model by id
                    if (dynamicNetStrategy.getForce() > 0) {
                        // The strategy's priority value is matched against model ids, not model
                        // priorities: a priority of 3 selects the model whose id is 3. If no id
                        // matches, dynamicModel keeps the static choice or stays null.
                        if (dynamicNetStrategy.getForce() == 1) {

                            // This branch depends on staticModels, which is why initStrategyModel
                            // runs initStaticModel first. If the static parse produced nothing, no
                            // model is chosen here.
                            if (staticModels != null && staticModels.getModels() != null && !staticModels.getModels().isEmpty()) {
                                for (NetStrategyModel model : staticModels.getModels()) {
                                    if (model == null) {
                                        continue;
                                    }

                                    if (dynamicNetStrategy.getPriority() == model.getId()) {
                                        dynamicModel = model;
                                        // The refresh follows the reassignment so that the
                                        // dependent configuration reads the endpoints of the new
                                        // model.
                                        AppConfig.refreshUrls();
                                        ChatConfig.reInitDomain();
                                        Logger.debug("otter, NetworkAccessManager initDynamicModel.... 动态强制选定静态策略: " + dynamicModel);
                                        Logger.debug("otter, NetworkAccessManager initDynamicModel.... 动态强制选定静态策略API: " + dynamicModel.getApi());
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (dynamicNetStrategy.getForce() == 2) {
                                // Force 2 chooses among the models delivered with the dynamic
                                // strategy itself rather than the static list.
                                if (dynamicNetStrategy.getModels() != null && !dynamicNetStrategy.getModels().isEmpty()) {
                                    for (NetStrategyModel model : dynamicNetStrategy.getModels()) {
                                        if (model == null) {
                                            continue;
                                        }

                                        if (dynamicNetStrategy.getPriority() == model.getId()) {
                                            dynamicModel = model;
                                            AppConfig.refreshUrls();
                                            ChatConfig.reInitDomain();
                                            Logger.debug("otter, NetworkAccessManager initDynamicModel.... 动态强制选定动态策略: " + dynamicModel);
                                            Logger.debug("otter, NetworkAccessManager initDynamicModel.... 动态强制选定动态策略API: " + dynamicModel.getApi());
                                            Logger.debug("otter, NetworkAccessManager initDynamicModel.... 动态强制选定动态策略WWW: " + dynamicModel.getWww());
                                            Logger.debug("otter, NetworkAccessManager initDynamicModel.... 动态强制选定动态策略WS: " + dynamicModel.getWs());
                                            Logger.debug("otter, NetworkAccessManager initDynamicModel.... 动态强制选定动态策略WS1: " + dynamicModel.getWs1());
                                            Logger.debug("otter, NetworkAccessManager initDynamicModel.... 动态强制选定动态策略file: " + dynamicModel.getFile());
                                            Logger.debug("otter, NetworkAccessManager initDynamicModel.... 动态强制选定动态策略file1: " + dynamicModel.getFile1());
                                            Logger.debug("otter, NetworkAccessManager initDynamicModel.... 动态强制选定动态策略file2: " + dynamicModel.getFile2());
                                            break;
                                        }
                                    }
                                }
                            }

                        }

                    }



                    // The current model is reported whether or not the force branches switched it.
                    // Any exception from building or sending the message is printed and swallowed.
                    try {
                        JSONObject jsonMsg = new JSONObject();
                        jsonMsg.put("key", "onAccessNet");
                        jsonMsg.put("value", JSON.toJSONString(getCurrentModel()));
                        FlutterBasicManager.getManager().sendMsg(jsonMsg, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // On failure an analytics event is logged, and the model already in effect
                    // (the static choice or the default) is still reported to Flutter.
                    DebugLogger.logEvent("dynamic_net_get_error");

                    try {
                        JSONObject jsonMsg = new JSONObject();
                        jsonMsg.put("key", "onAccessNet");
                        jsonMsg.put("value", JSON.toJSONString(getCurrentModel()));
                        FlutterBasicManager.getManager().sendMsg(jsonMsg, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        });
    }

    /**
     * Parses the string from SecurityUtils.getStaticAddress into a StaticNetStrategy and selects a
     * model from its list, either the forced id or the highest priority.
     */
    private static void initStaticModel() {
        Logger.debug("otter, NetworkAccessManager initStaticModel.... ");
        try {

            Logger.debug("otter, NetworkAccessManager initStaticModel getStaticAddress.... " + SecurityUtils.getStaticAddress());

            staticModels = JSON.parseObject(SecurityUtils.getStaticAddress(), StaticNetStrategy.class);
            // Starting at -1 makes the first non-null model with priority 0 or more win. After
            // that, only a strictly higher priority replaces it, so ties keep the earlier model:
            // priorities 2, 5, 5 select the second model.
            int priority = -1;
            if (staticModels != null && staticModels.getModels() != null && !staticModels.getModels().isEmpty()) {
                for (NetStrategyModel model : staticModels.getModels()) {
                    if (model == null) {
                        continue;
                    }

                    // A forced id match overrides any highest-priority pick made so far and ends
                    // the loop, so models after it are never examined.
                    if (staticModels.getForce() == 1 && staticModels.getPriority() == model.getId()) {
                        //强制的
                        dynamicModel = model;
                        AppConfig.refreshUrls();
                        ChatConfig.reInitDomain();
                        Logger.debug("otter, NetworkAccessManager initStaticModel.... 强制选定策略: " + dynamicModel);
                        Logger.debug("otter, NetworkAccessManager initStaticModel.... 强制选定策略API: " + dynamicModel.getApi());
                        Logger.debug("otter, NetworkAccessManager initStaticModel.... 强制选定策略File: " + dynamicModel.getFile());
                        break;
                    }

                    if (model.getPriority() > priority) {
                        priority = model.getPriority();
                        dynamicModel = model;
                        Logger.debug("otter, NetworkAccessManager initStaticModel.... 选定优先级最高的策略: " + dynamicModel);
                        Logger.debug("otter, NetworkAccessManager initStaticModel.... 选定优先级最高的策略API " + dynamicModel.getApi());
                        Logger.debug("otter, NetworkAccessManager initStaticModel.... 选定优先级最高的策略WWW " + dynamicModel.getWww());
                        Logger.debug("otter, NetworkAccessManager initStaticModel.... 选定优先级最高的策略File " + dynamicModel.getFile());
                        Logger.debug("otter, NetworkAccessManager initStaticModel.... 选定优先级最高的策略File1 " + dynamicModel.getFile1());
                        Logger.debug("otter, NetworkAccessManager initStaticModel.... 选定优先级最高的策略File2 " + dynamicModel.getFile2());
                    }

                    // The refresh runs for every non-null model visited, so the dependent
                    // configuration always follows the selection as it stands at that step.
                    AppConfig.refreshUrls();
                    ChatConfig.reInitDomain();
                }
            }
            Logger.debug("otter, NetworkAccessManager initStaticModel.... size: " + staticModels.getPriority());
            Logger.debug("otter, NetworkAccessManager initStaticModel.... size: " + staticModels.getModels());
            Logger.debug("otter, NetworkAccessManager initStaticModel.... currentStrategyModel: " + dynamicModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Entry point. The static step runs before the dynamic request so that force 1 can use
     * staticModels and a dynamic result can override the static choice.
     */
    public static void initStrategyModel(Context context) {
        Logger.debug("otter, NetworkAccessManager initStrategyModel.... ");
        try {
            // Each step has its own try block, so a failure in the static selection does not stop
            // the dynamic request.
            initStaticModel();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            initDynamicModel(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

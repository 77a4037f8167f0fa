/*
 * Sends text or webpage shares to WeChat through its open SDK, on a new background thread per
 * call. Each share creates a fresh IWXAPI with the app id and stores it in the static api field,
 * so getApi returns the latest one. It then builds a WXMediaMessage and passes it to sendToWeChat,
 * which maps flag to a scene and sends the request.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import imaging.BitmapUtils;

import com.elnovio.basic.LoverApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public abstract class WeChatShare {

    private static IWXAPI api;
    /**
     * Read once, when the class is first initialised, from the application instance.
     */
    private static String appId = LoverApplication.getInstance().getChatKey();

    static String getAppId() {
        return appId;
    }

    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect. The bitmap is recycled only after
        // compression, and the caller must not use it again when recycle is true.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if(recycle) {
            bitmap.recycle();
        }
        byte[] result = baos.toByteArray();
        try{
            // Closing a ByteArrayOutputStream has no effect on the bytes already copied out.
            baos.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // flag: 0 = chat session, 1 = timeline, 2 = favorites; an unknown flag is logged and the request is still sent
    private static void sendToWeChat(IWXAPI api, WXMediaMessage msg, int flag) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, so two requests built in
        // the same millisecond share one.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        switch (flag) {
            case 0:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                Log.e("WechatShare", "Wrong flag!");
                break;
        }
        api.sendReq(req);
    }

    public static IWXAPI getApi() {
        return api;
    }

    public static void setApi(IWXAPI api) {
        WeChatShare.api = api;
    }
    
    public static void shareText(final Context context, final int flag, final String text) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread; the created api also replaces the static field,
                // overwriting any earlier one.
                IWXAPI api = WXAPIFactory.createWXAPI(context, getAppId());
                setApi(api);
                WXTextObject textObj = new WXTextObject();
                textObj.text = text;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = text;
                sendToWeChat(api, msg, flag);
            }
        };
        new Thread(runnable).start();
    }
    
    public static void shareWebpage(final Context context, final int flag, final String url, final String title, final String desc, final Object thumb) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                IWXAPI api = WXAPIFactory.createWXAPI(context, getAppId());
                setApi(api);
                WXWebpageObject webPage = new WXWebpageObject();
                webPage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webPage);
                msg.title = title;
                msg.description = desc;
                Bitmap p;
                // A Bitmap is used as is and a String is looked up through PrefsStore.getBitmap;
                // anything else, null included, is logged and the share is dropped.
                if(thumb instanceof Bitmap)
                    p = (Bitmap)thumb;
                else
                if(thumb instanceof String)
                    p = PrefsStore.getBitmap((String)thumb);
                else {
                    VideoLog.error("shareWebpage 图片错误 " + thumb);
                    return;
                }
                try {
                    // The thumbnail is scaled to 100 by 100 and PNG-encoded with recycle true,
                    // which recycles the scaled bitmap; any exception here skips the send.
                    msg.thumbData = toPngBytes(BitmapUtils.scaleBitmap(p, 100, 100, false), true);
                    sendToWeChat(api, msg, flag);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }
}

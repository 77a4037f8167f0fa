/*
 * Shows a floating overlay panel that lets the user share a screen-share invite link through
 * several targets. The constructor inflates the layout and wires the buttons, bindData fills the
 * text and thumbnail, and updateLinks supplies or replaces the URLs, which may arrive after
 * binding. onClick reads those shared fields, picks specialUrl when shareType is 8 and linkUrl
 * otherwise, dispatches to the chosen target, then asks ScreenShareController to hide the panel.
 * getWindowLayoutParams creates the windowParams that onConfigurationChanged later reuses, so it
 * must be called before the view is attached.
 */
package com.elnovio.synchshare.floatwindow;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.elnovio.basic.DebugLogger;
import com.elnovio.basic.LoverApplication;
import com.elnovio.customview.WebImageView;
import com.elnovio.im.activity.ImFriChooseActivity;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.lover.R;
import com.elnovio.synchshare.ScreenShareController;

import app.util.DrawableUtil;
import app.util.StringUtils;
import app.util.ScreenUtil;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.WeChatShare;

public class ShareFloatView extends FrameLayout implements View.OnClickListener{

    /**
     * Raw window type written into the overlay's layout params by getWindowLayoutParams.
     */
    private static final int overlayWindowType = 2038;

    /**
     * Taken from the application context and used both to read real display metrics and to
     * relayout this view.
     */
    private WindowManager windowManager = (WindowManager) LoverApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    private WindowManager.LayoutParams windowParams;
    private View rootView;
    private View closeView;
    private View wechatView;
    private View videoView;
    private View momentsView;
    private View copyView;
    private View moreView;

    private String shareText;
    private String linkUrl;
    /**
     * Used instead of linkUrl only when shareType is 8, together with specialExtraId.
     */
    private String specialUrl;
    private String imageUrl;
    private String title;
    private String description;
    private int shareType;
    private long extraId;
    private long specialExtraId;
    /**
     * Forwarded unchanged as the "exit" extra to the friend chooser.
     */
    private boolean exitOnSelect;

    private WebImageView imageView;

    public ShareFloatView(Context context) {
        super(context);

        rootView = inflate(context, R.layout.d4, null);
        addView(rootView);
        // Integer division happens before the multiply, so the panel is 80% of screenWidth rounded
        // down to a tenth: screenWidth 1085 gives 108 * 8 = 864. The window x offset uses the same
        // expression so the centering matches.
        rootView.getLayoutParams().width = ScreenUtil.screenWidth/10 * 8;

        closeView = rootView.findViewById(R.id.Kl);
        wechatView = rootView.findViewById(R.id.Rl);
        videoView = rootView.findViewById(R.id.Il);
        momentsView = rootView.findViewById(R.id.Ol);
        copyView = rootView.findViewById(R.id.Hl);
        moreView = rootView.findViewById(R.id.Ql);

        // Closing goes through the controller rather than removing this view directly, the same
        // path used after every share.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenShareController.getInstance().hideInviteDialog();
            }
        });
        wechatView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        momentsView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        moreView.setOnClickListener(this);

        imageView = (WebImageView) rootView.findViewById(R.id.Ml);
    }

    public void bindData(String shareText, String linkUrl, String imageUrl, String title, String description,
                                int shareType, long extraId, boolean exitOnSelect) {
        this.shareText = shareText;
        this.linkUrl = linkUrl;
        this.imageUrl = imageUrl;
        this.title = title;
        this.description = description;
        this.shareType = shareType;
        this.extraId = extraId;
        this.exitOnSelect = exitOnSelect;

        ((TextView)rootView.findViewById(R.id.Ll)).setText(description);
        ((TextView)rootView.findViewById(R.id.Nl)).setText(title);
        ((TextView)rootView.findViewById(R.id.Jl)).setText(shareText);

        // Types 5 and 8 get the j1 placeholder; onClick uses the same pairing when it picks the
        // thumbnail to share.
        if(shareType == 5 || shareType == 8){
            imageView.setDefaultDrawable(R.drawable.j1);
        }else{
            imageView.setDefaultDrawable(R.drawable.R0);
        }

        // With an empty imageUrl the default drawable stays as the image.
        if(StringUtils.isNotEmpty(imageUrl)){
            imageView.setImageUrl(imageUrl);
        }
    }

    /**
     * Each URL overwrites only when non-empty, and the id is stored with whichever URL changed. If
     * both are non-empty, both ids become extraId; if linkUrl is empty, the old extraId is kept.
     */
    public void updateLinks(long extraId, String linkUrl, String specialUrl){
        if(StringUtils.isNotEmpty(linkUrl)){
            this.linkUrl = linkUrl;
            this.extraId = extraId;
        }
        if(StringUtils.isNotEmpty(specialUrl)){
            this.specialUrl = specialUrl;
            this. specialExtraId = extraId;
        }
    }

    public WindowManager.LayoutParams getWindowLayoutParams(){
        // Created once and the same object is returned on every call; only the position and size
        // are recomputed each time.
        if(windowParams == null){
            windowParams = new WindowManager.LayoutParams();
            windowParams.type = overlayWindowType;
            // Not focusable and not touch modal, so focus stays with the app underneath and
            // touches outside the panel reach it.
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            windowParams.format = PixelFormat.TRANSLUCENT;
            windowParams.gravity = Gravity.START | Gravity.TOP;
        }
        DisplayMetrics newMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(newMetrics);

        // Centers the 80%-width panel on the real display: width 1080 with screenWidth 1080 gives
        // (1080 - 864) / 2 = 108. The y offset assumes the panel is 260dp tall.
        windowParams.x = (newMetrics.widthPixels - ScreenUtil.screenWidth / 10 * 8)/2;
        windowParams.y = (newMetrics.heightPixels - UiUtils.dp2px(260))/2;

        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return windowParams;
    }

    @Override
    public void onClick(View v) {

        // Type 8 needs specialUrl and every other type needs linkUrl; when it is missing, a toast
        // is shown and the return skips the hide, so the panel stays open.
        if((shareType == 8 && StringUtils.isEmpty(specialUrl))
                || (shareType != 8 && StringUtils.isEmpty(linkUrl))){
            ToastUtils.showToast(R.string.Tl);
            return;
        }

        // Ends up as either a Bitmap or the image URL string and is passed as-is to shareWebpage.
        Object thumbImage = null;
        if(shareType == 5 || shareType == 8){
            thumbImage = DrawableUtil.decodeBitmap(getContext(), R.drawable.j1);
        }else{
            if (StringUtils.isNotEmpty(imageUrl)){
                // If the drawable is null or not a BitmapDrawable, the exception is caught and the
                // URL string is shared instead.
                try{
                    thumbImage = ((BitmapDrawable)(imageView.getDrawable())).getBitmap();
                }catch (Exception e){
                    thumbImage = imageUrl;
                }
            }else{
                thumbImage = DrawableUtil.decodeBitmap(getContext(), R.mipmap.k);
            }
        }

        if(v == wechatView){
            DebugLogger.recordField("ss_share_wx", "type", shareType);
            // This branch and the moments branch differ only in the 0 versus 1 argument.
            WeChatShare.shareWebpage(LoverApplication.getInstance(), 0,
                shareType == 8?specialUrl:linkUrl, title, description, thumbImage);
        }else if(v == momentsView){
            DebugLogger.recordField("ss_share_wx_pyq", "type", shareType);
            WeChatShare.shareWebpage(LoverApplication.getInstance(), 1,
                shareType == 8?specialUrl:linkUrl, title, description, thumbImage);
        }else if(v == copyView){
            DebugLogger.recordField("ss_share_copy", "type", shareType);
            try {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has an empty label; any failure reaching the clipboard shows the
                // failure toast instead.
                clipboard.setPrimaryClip(ClipData.newPlainText("",shareType == 8?specialUrl:linkUrl));
                ToastUtils.showToast(R.string.r5);
            } catch (Exception e) {
                ToastUtils.showToast(R.string.q5);
            }
        }else if(v == moreView){
            DebugLogger.recordField("ss_share_more", "type", shareType);
            // The prefix text depends on the type and stays empty for types other than 5, 6 and 8.
            String prefix = "";
            if(shareType == 5){
                prefix = getContext().getResources().getString(R.string.oa);
            }else if(shareType == 6){
                prefix = getContext().getResources().getString(R.string.na);
            }else if(shareType == 8){
                prefix = getContext().getResources().getString(R.string.Mh);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, prefix + (shareType == 8?specialUrl:linkUrl));
            intent = Intent.createChooser(intent, title);
            // NEW_TASK is required because the chooser is started from the application context,
            // not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LoverApplication.getInstance().startActivity(intent);
        }else if(v == videoView){
            DebugLogger.recordField("ss_share_ivideo", "type", shareType);
            Intent intent = new Intent(LoverApplication.getInstance(), ImFriChooseActivity.class);
            intent.putExtra("mode", 4);
            // selectType is 1 when the troop function is closed and 0 otherwise.
            if(ChatConfig.CLOSE_TROOP_FUNCTION){
                intent.putExtra("selectType", 1);
            }else{
                intent.putExtra("selectType", 0);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("title", title);
            intent.putExtra("description", description);
            intent.putExtra("linkUrl", shareType == 8?specialUrl:linkUrl);
            intent.putExtra("imgUrl", imageUrl);
            intent.putExtra("type", shareType);
            // The id follows the same type-8 choice as the URL, so the URL and id sent always
            // belong together.
            intent.putExtra("extraId", shareType == 8?specialExtraId:extraId);
            intent.putExtra("exit", exitOnSelect);
            LoverApplication.getInstance().startActivity(intent);
        }
        // Runs after every button press handled here, posted to the UI thread so the panel is
        // hidden after the share has been started.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScreenShareController.getInstance().hideInviteDialog();
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Relayout is only valid while the view is attached to the window manager, and
        // windowParams exists only after getWindowLayoutParams has run.
        if(!ViewCompat.isAttachedToWindow(this))
            return;
        DisplayMetrics newMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(newMetrics);

        // Same centering formula as getWindowLayoutParams, recomputed from the display metrics
        // after rotation.
        windowParams.x = (newMetrics.widthPixels - ScreenUtil.screenWidth / 10 * 8)/2;
        windowParams.y = (newMetrics.heightPixels - UiUtils.dp2px(260))/2;
        windowManager.updateViewLayout(this, windowParams);
    }

}

/*
 * Shows a preview card for one shareable item and sends it to the channel the user taps: the
 * in-app friend chooser, two WeChatShare webpage targets, the clipboard, or the system share
 * sheet. The preview image loads from imgUrl, and its delegate caches the loaded bitmap so onClick
 * can pass it to the webpage shares. Without it, onClick falls back to a drawable or the URL
 * string. type selects defaults and branches. After a branch completes, type 7 also reports the
 * share to the server, and the dialog dismisses itself.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.DrawableUtil;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UrlParamParser;
import app.util.WeChatShare;

import com.elnovio.basic.DebugLogger;
import com.elnovio.customview.WebImageView;
import com.elnovio.im.activity.ImFriChooseActivity;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

import java.util.Map;

/**
 * 分享内容
 */

public class ShareDialog extends Dialog implements View.OnClickListener {

    private View container;
    private WebImageView image;
    private String description;
    private String content;
    private String title;
    private String linkUrl;
    private String imgUrl;
    private Bitmap bitmap;
    private int type;
    private long extraId;


    /**
     * @param content     这是将要被分享的内容,这是要显示在分享的对话框中的
     * @param linkUrl     点击后的跳转链接
     * @param imgUrl  分享内容缩略图
     * @param title       分享标题
     * @param description 分享内容描述
     * @param type        分享项目的类型
     */
    public ShareDialog(Context context, String content, String linkUrl, String imgUrl, String title, String description, int type, long extraId) {
        super(context, 0);
        this.type = type;
        this.extraId = extraId;
        this.content = content;
        this.linkUrl = linkUrl;
        this.imgUrl = imgUrl;
        this.title = title;
        this.description = description;

    }


    private void reportShare(){
        // Only the id query parameter of linkUrl is reported; with none, or an empty one, no
        // request is sent.
        Map linkParams = UrlParamParser.parse(this.linkUrl);
        String contentId = (String) linkParams.get("id");
        if(StringUtils.isNotEmpty(contentId)){
            new ApiRequest("api/synch/share_content").addParam("content_id",contentId).executeWithFlag(1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Image choice for the webpage shares: the cached bitmap first, then drawable j1 for type
        // 5, then the preview's current bitmap when imgUrl is set, and drawable k when it is not.
        Object imageTarget=bitmap;
        if(imageTarget==null) {
            if (type == 5) {
                imageTarget = DrawableUtil.getDrawable(getContext(), R.drawable.j1);
            } else if (StringUtils.isNotEmpty(imgUrl)) {
                try {
                    // The cast fails when the preview holds no BitmapDrawable, for example a null
                    // or non-bitmap drawable; the URL string is then passed instead.
                    imageTarget = ((BitmapDrawable) image.getDrawable()).getBitmap();
                } catch (Exception e) {
                    imageTarget = imgUrl;
                }
            } else {
                imageTarget = DrawableUtil.getDrawable(getContext(), R.mipmap.k);
            }
        }
        //分享给应用内好友
        if (id == R.id.Il) {
            DebugLogger.recordField("ss_share_ivideo", "type", type);
            Intent intent = new Intent(getContext(), ImFriChooseActivity.class);
            // mode is 3 for types 40 and 5 and 4 otherwise. selectType is 1 for type 40 or when
            // CLOSE_TROOP_FUNCTION is set, else 0.
            intent.putExtra("mode", type== 40 || type== 5?3:4);
            intent.putExtra("selectType", type== 40 || ChatConfig.CLOSE_TROOP_FUNCTION?1:0);
            // NEW_TASK is required when startActivity is called from a context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("title", title);
            intent.putExtra("description", description);
            intent.putExtra("linkUrl", linkUrl);
            intent.putExtra("imgUrl", imgUrl);
            intent.putExtra("type", type);
            intent.putExtra("extraId", extraId);
            getContext().startActivity(intent);
        } else if (id == R.id.Rl) {
            if (type == 40) {
                WeChatShare.shareText(getContext(),0,linkUrl);
                // Type 40 sends only the link as text and returns before the type 7 report and the
                // dismiss at the end of this method.
                return;
            }
            DebugLogger.recordField("ss_share_wx", "type", type);
            // Both webpage shares send the same link, title, description and image, differing in
            // the scene argument: 0 here and 1 in the next branch.
            WeChatShare.shareWebpage(getContext(),0,linkUrl,title,description,imageTarget);
        } else if (id == R.id.Ol) {
            DebugLogger.recordField("ss_share_wx_pyq", "type", type);
            WeChatShare.shareWebpage(getContext(),1,linkUrl,title,description,imageTarget);
        } else if (id == R.id.Hl) {
            DebugLogger.recordField("ss_share_copy", "type", type);
            String copyContent = this.linkUrl;
            try {

                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("", copyContent);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                ToastUtils.show(R.string.r5);
            } catch (Exception e) {
                // Any failure getting the clipboard or setting the clip shows toast q5 instead of
                // r5.
                ToastUtils.show(R.string.q5);
            }
        } else if (id == R.id.Ql) {
            DebugLogger.recordField("ss_share_more", "type", type);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The shared text is the description, a space and the link; the chooser uses the title
            // as its heading.
            intent.putExtra(Intent.EXTRA_TEXT, this.description + " " + this.linkUrl);
            getContext().startActivity(Intent.createChooser(intent, this.title));
        }
        if(type== 7){
            reportShare();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.c4);
        container = findViewById(R.id.Pl);
        // Integer division runs first, so 1080 px gives 108 * 8.5 = 918 px.
        container.getLayoutParams().width = (int) (ScreenUtil.screenWidth / 10 * 8.5);

        image =  findViewById(R.id.Ml);
        image.setBitmapSetDelegate(new WebImageView.BitmapSetDelegate() {
            @Override
            public void onBitmapSet(WebImageView imageView, Bitmap bitmap) {
                // Cached for onClick, which prefers it over every fallback image.
                ShareDialog.this.bitmap=bitmap;
            }
        });
        TextView descriptionText =  findViewById(R.id.Ll);
        descriptionText.setText(description);
        TextView titleText =  findViewById(R.id.Nl);
        titleText.setText(title);
        TextView contentText =  findViewById(R.id.Jl);
        contentText.setText(content);


        View dvCardDialog2Customer =  findViewById(R.id.Il);
        View dvCardDialog2PengyouQuan =  findViewById(R.id.Rl);
        View dvCardDialog2Weixin =  findViewById(R.id.Ol);
        View dvCardDialog2Copy =  findViewById(R.id.Hl);
        View dvCardDialog2More =  findViewById(R.id.Ql);

        // 该类型不显示应用内好友分享入口
        int CUSTOM_SHARE_ALL_ID=8;
        dvCardDialog2Customer.setOnClickListener(this);
        dvCardDialog2PengyouQuan.setOnClickListener(this);
        dvCardDialog2Weixin.setOnClickListener(this);
        dvCardDialog2Copy.setOnClickListener(this);
        dvCardDialog2More.setOnClickListener(this);

        if(type==CUSTOM_SHARE_ALL_ID){
            dvCardDialog2Customer.setVisibility(View.GONE);
        }

        if(type==5) {
            // These defaults match the fallbacks onClick uses when no bitmap was cached.
            image.setDefaultDrawable(R.drawable.j1);
        }else{
            image.setDefaultDrawable(R.mipmap.k);
        }
        image.setImageUrl(imgUrl);

    }

}

/*
 * Shows a group's profile header (avatar, name, intro) above a short action list, and picks its
 * data and menu by whether the group is already in the local contact store. onCreate takes the
 * group ID from the intent. A locally stored group marks the user as a member and gets the full
 * menu. An unknown group is built from intent extras or, when no avatar extra is given, fetched
 * from the server and decrypted. The views are set up only once a Troop is available, so initViews
 * and bindTroopInfo always run together and after troop is assigned.
 */
package com.elnovio.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.Troop;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;
import com.ivideo.security.SecurityUtils;

import java.util.HashMap;
import java.util.Map;

import crypto.AesCrypto;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

public class ImTroopInfoActivity extends BasicActivity {

    /**
     * Titles and icons are indexed in parallel by menu row; a member sees one row per title, so
     * both arrays must keep the same length.
     */
    private static final int[] menuTitles = {R.string.u8, R.string.Hg};
    private static final int[] menuIcons = {R.drawable.Y, R.drawable.O};

    /**
     * Set once in onCreate from the "troopId" extra; it stays 0 only when the activity finishes at
     * once.
     */
    private long troopId = 0;
    private Troop troop = null;
    /**
     * True only when ManagerContact already holds the group; it decides the menu size, the row
     * contents and whether row 0 opens the group's chat info or sends a join request.
     */
    private boolean inTroop = false;

    private ListView listView;
    private WebImageView avatarView;
    private TextView nameView, introView;

    @Override
    protected int myLayoutId() {
        return R.layout.J;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 26 && resultCode == 8) {
            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    ManagerConversation.getInstance().deleteConversation(troopId);
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks the server for the group's basic info; the "result" field is an AES-encrypted JSON
     * string decrypted with the key from SecurityUtils. Only ID, avatar and name are filled, so
     * the intro shown afterwards is whatever a new Troop holds. Any exception in decrypting or
     * parsing ends in the same failure message as a network error, and the views are then never
     * set up.
     */
    private void loadTroopInfo(long troopId) {
        //从后台加载群资料
        Map<String, Object> args = new HashMap<String, Object>();
        String api = "api/room/get_troop_basic_info";
        args.put("troop_id", troopId);
        ApiRequest apiRequest = new ApiRequest(api, args);
        apiRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int errorNo, String errorString) {
                UiUtils.showMessage("获取群信息失败");
            }

            @Override
            public void requestFinished(ApiRequest request) {
                try {
                    JSONObject jsonObject = request.getResponseJson();
                    String encryptedData = jsonObject.getString("result");
                    String jsonString = AesCrypto.decrypt(encryptedData, SecurityUtils.getBaseOneKey());
                    JSONObject infoObj = JSON.parseObject(jsonString);
                    troop = new Troop();
                    troop.setTroopId(troopId);
                    troop.setHeadicon(infoObj.getString("troop_headicon"));
                    troop.setTroopName(infoObj.getString("troop_name"));
                    // Views are touched only on the UI thread; initViews must come before
                    // bindTroopInfo, since the latter writes into the views the former looks up.
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initViews();
                            bindTroopInfo();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtils.showMessage("获取群信息失败");
                }
            }
        });
        apiRequest.send();
    }

    /**
     * Posts to the UI thread so it can be called from the join callback whatever thread that runs
     * on.
     */
    private void showErrorToast() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ImTroopInfoActivity.this, getString(R.string.ad), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the list, inflates the header and wires the row clicks; it must run after troop is
     * set because the click handler reads troop, and each call adds another header.
     */
    private void initViews() {
        listView = (ListView) this.findViewById(R.id.ob);

        View headerView = View.inflate(this, R.layout.q3, null);
        nameView = (TextView) headerView.findViewById(R.id.pb);
        introView = (TextView) headerView.findViewById(R.id.kb);
        avatarView = (WebImageView) headerView.findViewById(R.id.lb);
        avatarView.setDefaultDrawable(R.mipmap.h);
        // Caps decoded avatar bitmaps at the view's layout width.
        avatarView.setMaxBitmapSize(avatarView.getLayoutParams().width);
        // The header is added before setAdapter, which ListView required on older Android
        // versions.
        listView.addHeaderView(headerView);

        // A member gets one row per menu title, two rows; a non-member gets a single join row.
        listView.setAdapter(new TroopMenuAdapter(inTroop ? menuTitles.length : 1));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header occupies list position 0, so subtracting 1 maps the first menu row to
                // 0 and a tap on the header to -1.
                position -= 1;
                if (position == 3) {
                    IntentLauncher.startGroupFileWithType(ImTroopInfoActivity.this, troop, 0);
                    return;
                }
                // Acts only for members and only when the group's open-circle flag is 1; otherwise
                // a member gets a toast and a non-member gets nothing.
                if (position == 2) {
                    if(inTroop){
                        if(troop.getOpenCircle()==1){
                            IntentLauncher.startTroopCircle(ImTroopInfoActivity.this, troopId, true, troop.gainName(), troop.gainAvatar());
                        }else{
                            ToastUtils.showToast(R.string.b8);
                        }
                    }
                    return;
                }
                if (position == 1) {
                    IntentLauncher.startImChat(ImTroopInfoActivity.this, troopId);
                    return;
                }
                // header view or any other row
                if (position != 0) {
                    return;
                }
                // Row 0 opens the group's chat info for members; for anyone else it sends a join
                // request with the group's name and avatar.
                if(inTroop){
                    IntentLauncher.startImChatInfo(ImTroopInfoActivity.this, troopId);
                }else{
                    ImUtils.addTroop(troopId, troop.getTroopName(), troop.gainAvatar(), new SessionHelper.ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object params) {
                            if (!success) {
                                showErrorToast();
                                return;
                            }
                            try {
                                // params is cast to an Integer join code; a null or a value of
                                // another type throws and is caught below as the generic error
                                // toast.
                                int joinRet = (Integer) params;
                                // Code 0 shows a toast and closes the screen; 309 and 312 each
                                // show their own toast and keep it open; any other code shows the
                                // generic error toast.
                                if (joinRet == 0) {
                                    UiUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ImTroopInfoActivity.this, getString(R.string.D9), Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });
                                } else if (joinRet == 309) {
                                    UiUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ImTroopInfoActivity.this, getString(R.string.Z6), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else if (joinRet == 312) {
                                    UiUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ImTroopInfoActivity.this, getString(R.string.a7), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    showErrorToast();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorToast();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing when troop is null; the title uses getTroopName while the name text uses
     * gainName.
     */
    private void bindTroopInfo() {
        if (troop != null) {
            this.setTitle(troop.getTroopName());
            avatarView.setCircleAvatarImageUrls(troop.gainAvatar());
            nameView.setText(troop.gainName());
            introView.setText(troop.getTroopIntro());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // A missing intent, or a "troopId" extra that is absent or not above 0 (getLongExtra falls
        // back to 0), shows a toast and closes before any view is set up; the assignment inside
        // the condition stores the ID in the field.
        if (intent == null || (troopId = intent.getLongExtra("troopId", 0)) <= 0) {
            ToastUtils.showToast(R.string.v8);
            finish();
            return;
        }

        troop = ManagerContact.getInstance().getOneTroop(troopId);
        if (troop != null) {
            inTroop = true;
            initViews();
            bindTroopInfo();
        } else {
            inTroop = false;
            // With an "avatar" extra the group is built from the extras alone, with no server
            // call; the name and intro extras may be null.
            if (StringUtils.isNotEmpty(intent.getStringExtra("avatar"))) {
                troop = new Troop();
                troop.setTroopId(troopId);
                troop.setHeadicon(intent.getStringExtra("avatar"));
                troop.setTroopName(intent.getStringExtra("troopName"));
                troop.setTroopIntro(intent.getStringExtra("intro"));
                initViews();
                bindTroopInfo();
            } else {
                // The views are built later in the request callback; until it succeeds the screen
                // shows only the bare layout.
                loadTroopInfo(troopId);
            }
        }
    }

    /**
     * Supplies the menu rows: the row count is fixed at construction, and each row is a reused
     * icon-plus-label view.
     */
    class TroopMenuAdapter extends BaseAdapter {
        private int count;

        public TroopMenuAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the title resource ID for the row, boxed as an Integer.
            return menuTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated only when none is recycled; its ViewHolder tag saves
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(ImTroopInfoActivity.this, R.layout.r3, null);
                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.mb);
                holder.label = (TextView) convertView.findViewById(R.id.nb);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Members see the title and icon for this position; every non-member row shows the
            // same fixed icon and label.
            if (inTroop) {
                holder.icon.setImageResource(menuIcons[position]);
                holder.label.setText(menuTitles[position]);
            }else {
                holder.icon.setImageResource(R.drawable.K);
                holder.label.setText(R.string.f);
            }
            
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView label;
        }
    }
}

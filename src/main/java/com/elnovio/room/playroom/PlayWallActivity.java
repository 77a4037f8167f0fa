/*
 * Lets the user choose a game and a description and push them to the play wall. A game comes from
 * GameSelectActivity under request code 1, or from the last pushed game saved per user;
 * descriptions come from a list fetched through ChatRoomHelper, shown at random or picked from a
 * dialog. The synch button asks for RECORD_AUDIO; WallPermissionCallback and
 * WallRoomCreatedCallback then create a room and call pushToWall, which on success saves the game
 * and closes with result 1. game and descriptionView are package-visible because those callbacks
 * read them.
 */
package com.elnovio.room.playroom;

import permission.PermissionRationaleInterceptor;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.ChatRoomHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.basic.BasicActivity;
import com.elnovio.customdialog.StringsSelectDialog;
import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.DecModel;
import com.elnovio.room.model.GameModel;
import com.elnovio.utils.OnNoMultiClickListener;
import com.elnovio.webview.ApiRequest;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;

import app.call2.SynchChargeManager;

import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.DialogHelper;

public class PlayWallActivity extends BasicActivity implements View.OnClickListener {
    GameModel game;
    TextView descriptionView;
    private View emptyView;
    private View gameInfoView;
    private TextView lastGameButton;
    private TextView synchButton;
    private WebImageView coverView;
    private TextView nameView;
    private TextView introView;
    private TextView playerCountView;
    /**
     * Stays null until the room request answers, so random and dialog picks before then find no
     * list.
     */
    private ArrayList descriptions;
    private RelativeLayout randomDescLayout;
    private RelativeLayout descSelectLayout;

    private void initViews() {
        emptyView = findViewById(R.id.play_wall_empty);
        gameInfoView = findViewById(R.id.play_wall_game_info);
        lastGameButton = (TextView) findViewById(R.id.play_wall_last_game);
        descriptionView = (TextView) findViewById(R.id.play_wall_description);
        synchButton = (TextView) findViewById(R.id.play_wall_synch);
        coverView = (WebImageView) findViewById(R.id.play_wall_cover);
        nameView = (TextView) findViewById(R.id.play_wall_name);
        introView = (TextView) findViewById(R.id.play_wall_intro);
        playerCountView = (TextView) findViewById(R.id.play_wall_player_count);
        findViewById(R.id.play_wall_select_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This launch passes no "isPrivate" extra, so GameSelectActivity loads with its
                // default of false; the game info view opens it the same way.
                startActivityForResult(new Intent(PlayWallActivity.this, GameSelectActivity.class), 1);
            }
        });
        lastGameButton.setOnClickListener(this);
        synchButton.setOnClickListener(this);
        gameInfoView.setOnClickListener(this);
        descriptionView.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                showRandomDescription();
            }
        });
        ChatRoomHelper.requestRooms(2, new ChatRoomHelper.RoomListCallback() {
            @Override
            public void onResult(boolean r, DecModel decModel) {
                if (r && decModel != null && decModel.getList() != null) {
                    try {
                        // A non-empty list immediately fills the description with a random entry.
                        descriptions = decModel.getList();
                        if (descriptions.size() > 0) {
                            showRandomDescription();
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        });
        randomDescLayout = (RelativeLayout) findViewById(R.id.play_wall_random_description);
        randomDescLayout.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                showRandomDescription();
            }
        });
        descSelectLayout = (RelativeLayout) findViewById(R.id.play_wall_select_description);
        descSelectLayout.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                DialogHelper.showSelectionDialog(PlayWallActivity.this, getString(R.string.play_wall_select_description_title), descriptions, new StringsSelectDialog.OnSelectListener() {
                    @Override
                    public void onSelected(String s) {
                        // An empty selection keeps the current text.
                        if (StringUtils.isNotEmpty(s) && descriptionView != null) {
                            descriptionView.setText(s);
                        }
                    }
                });
            }
        });
    }

    final void pushToWall(String gameId, String description, int maxMember, long roomId, String coverUrl) {
        showProgress();
        ApiRequest request = new ApiRequest("api/synch/push_to_wall");
        // The rule field carries a JSON string, e.g.
        // {"description":"...","max_member":2,"synch_room_id":room id}, while content_id and
        // cover_url go as plain parameters.
        request.put("type", 3);
        request.put("content_id", gameId);
        JSONObject json = new JSONObject();
        json.put("description", description);
        json.put("max_member", maxMember);
        json.put("synch_room_id", roomId);
        request.put("cover_url", coverUrl);
        request.put("rule", json.toJSONString());
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest r, int errCode, String errMsg) {
                dismissProgress();
                UiUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Error code 1115 shows the rejected message; every other failure shows
                        // the generic one.
                        if (errCode == 1115) {
                            ToastUtils.showToast(getString(R.string.push_wall_rejected));
                        } else {
                            ToastUtils.showToast(R.string.push_wall_failed);
                        }
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest r) {
                dismissProgress();
                // The saved game takes its description from the view's text at completion, not
                // from the description argument.
                game.setPushWallDes(descriptionView.getText().toString());
                // The key includes the user id, so each account gets its own last game, read back
                // by the last-game button.
                PrefsStore.putString("last_wall_game" + SessionManager.getInstance().getUserId(), JSON.toJSONString(game));
                UiUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(R.string.push_wall_success);
                        // A failure in the timer or in the Flutter message is caught, so the
                        // result is still set and the screen still closes.
                        try {
                            SynchChargeManager.getInstance().startStatusTimer();
                            FlutterBasicManager.getManager().sendMsg("onPushWall", null);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                        setResult(1);
                        finish();
                    }
                });
            }
        })
        .execute(1);
    }

    private void showGame(GameModel game) {
        if (game == null) {
            return;
        }
        // The empty placeholder is hidden and the game info shown on the first game set; later
        // games just refill the same views.
        emptyView.setVisibility(View.GONE);
        gameInfoView.setVisibility(View.VISIBLE);
        // WallPermissionCallback stops while this is null, so pushing needs a game chosen first.
        this.game = game;
        playerCountView.setText(getString(game.getMax_player() == 2 ? R.string.play_wall_two_players : R.string.play_wall_multi_players));
        coverView.setTransformParams(true, 0, UiUtils.dpToPx(5));
        coverView.setImageUrl(this.game.getCoverList()[0]);
        introView.setText(this.game.getIntro());
        nameView.setText(this.game.getName());
    }

    // Picks a description from the list by the current time.
    private void showRandomDescription() {
        UiUtils.post(() -> {
            try {
                if (descriptions != null) {
                    int size = descriptions.size();
                    // Example: a clock reading ending in 1234 with 5 entries gives 1234 % 5 = 4,
                    // the fifth entry.
                    String description = (String) descriptions.get((int) (System.currentTimeMillis() % size));
                    if (StringUtils.isNotEmpty(description) && descriptionView != null) {
                        descriptionView.setText(description);
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        });
    }

    @Override
    protected int myLayoutId() {
        return R.layout.activity_play_wall;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns result 0 and possibly no data, so only code 1 from request 1
        // reads the extra.
        if (requestCode == 1 && resultCode == 1) {
            showGame((GameModel) data.getSerializableExtra("game"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == gameInfoView) {
            startActivityForResult(new Intent(this, GameSelectActivity.class), 1);
        } else if (v == lastGameButton) {
            String jsonStr = PrefsStore.getString("last_wall_game" + SessionManager.getInstance().getUserId());
            // A missing entry or JSON that parses to null leaves the shown game unchanged.
            if (StringUtils.isNotEmpty(jsonStr)) {
                GameModel game = JSON.parseObject(jsonStr, GameModel.class);
                if (game != null) {
                    showGame(game);
                }
            }
        } else if (v == synchButton) {
            // The push starts only once the permission callback runs, so capture is never
            // attempted without the microphone.
            XXPermissions.with(this)
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .interceptor(new PermissionRationaleInterceptor(R.string.record_audio_permission_rationale))
                    .request(new WallPermissionCallback(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.play_wall_title);
        initViews();
    }
}

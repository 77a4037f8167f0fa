/*
 * Lets the user rename a cinema room identified by the type and target_id extras of the launching
 * intent. On start, loadRoomName fetches the current name and puts it in the input unless it is
 * empty or equals the built-in literal. Tapping the text view validates the input. If the input
 * differs from roomName, it is sent through modifyRoomName, whose RoomNameCallback reports the
 * result and updates roomName on success.
 */
package com.elnovio.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.utils.OnNoMultiClickListener;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

import app.util.StringUtils;
import util.UiUtils;

public class CinemaSettingActivity extends BasicActivity {

    private EditText roomNameInput;
    private TextView roomNameView;

    /**
     * Both default to 0 when the intent lacks the extras.
     */
    private int type;
    private long targetId;

    /**
     * Package-visible so RenameSuccessTask can record a saved name. It stays null if the load
     * fails.
     */
    String roomName;

    private void loadRoomName() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("target_id", targetId);

        ApiRequest request = new ApiRequest("api/room/get_cinema_room", map);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                request.getResponse().getLongValue("room_id");
                // roomName is stored before the checks, so even the built-in literal counts as the
                // current name when later input is compared.
                roomName = request.getResponse().getString("room_name");

                if (StringUtils.isNotEmpty(roomName)) {
                    if ("影院".equals(roomName)) {
                        return;
                    }
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (roomNameInput != null) {
                                roomNameInput.setText(roomName);
                            }
                        }
                    });
                }
            }
        }).send(0);
    }

    private void modifyRoomName(final String roomName) {
        ApiRequest request = new ApiRequest("api/room/modify_cinema_room");
        request.addParam("type", type);
        request.addParam("target_id", targetId);
        request.addParam("room_name", roomName);
        // The callback keeps the new name so the success path can store it.
        request.setCallback(new RoomNameCallback(this, roomName)).send(1);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.q;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改影院名称");

        type = getIntent().getIntExtra("type", 0);
        targetId = getIntent().getLongExtra("target_id", 0);

        roomNameView = (TextView) findViewById(R.id.z3);
        roomNameInput = (EditText) findViewById(R.id.A3);

        roomNameView.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (roomNameInput == null || roomNameInput.getText() == null) {
                    return;
                }
                String content = roomNameInput.getText().toString();
                // Accepts 2 to 12 characters inclusive: "ab" passes, while "a" and a 13-character
                // name are dropped without a message.
                if (!StringUtils.isNotEmpty(content) || content.length() < 2 || content.length() > 12) {
                    return;
                }
                // An unchanged name sends no request.
                if (!content.equals(roomName)) {
                    modifyRoomName(content);
                }
            }
        });

        loadRoomName();
    }
}

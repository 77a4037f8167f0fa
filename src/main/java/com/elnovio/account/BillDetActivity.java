/*
 * Shows the details of one billing record passed in by the launching screen. It reads the "type"
 * extra and a serialized "model" extra, fills a fixed set of labels and values to match that type,
 * then copies the header text into the window title. Type 0 reads a ChargeModel, types 1 and 2 a
 * ConsumeModel, and type 3 a RewardModel; any other type leaves every view as the layout defines
 * it. BillListActivity starts this screen with its own list type and the tapped row's item.
 */
package com.elnovio.account;

import billing.ScreenShareManager;

import android.os.Bundle;
import android.widget.TextView;

import com.elnovio.account.model.ChargeModel;
import com.elnovio.account.model.ConsumeModel;
import com.elnovio.account.model.RewardModel;
import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;

import app.util.TimeUtils;

public class BillDetActivity extends BasicActivity {
    @Override
    protected int myLayoutId() {
        return R.layout.h;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 0: charge record, 1 and 2: consume records, 3: reward record
        int type = getIntent().getIntExtra("type", 0);
        // All twelve views are looked up first, and each branch fills only some of them, so any
        // view a branch skips keeps its layout text.
        TextView titleText = (TextView) findViewById(R.id.X0);
        TextView textView1 = (TextView) findViewById(R.id.W0);
        TextView textView2 = (TextView) findViewById(R.id.Y0);
        TextView textView3 = (TextView) findViewById(R.id.Z0);
        TextView textView4 = (TextView) findViewById(R.id.a1);
        TextView textView5 = (TextView) findViewById(R.id.b1);
        TextView textView6 = (TextView) findViewById(R.id.c1);
        TextView textView7 = (TextView) findViewById(R.id.d1);
        TextView textView8 = (TextView) findViewById(R.id.e1);
        TextView textView9 = (TextView) findViewById(R.id.f1);
        TextView textView10 = (TextView) findViewById(R.id.g1);
        TextView textView11 = (TextView) findViewById(R.id.h1);
        switch (type) {
            case 0:
                titleText.setText(R.string.X);
                textView2.setText(R.string.P);
                textView3.setText(R.string.S);
                textView4.setText(R.string.T);
                textView5.setText(R.string.Q);
                // When the model extra is missing, only the label strings above are set and the
                // value views stay unchanged.
                ChargeModel order = (ChargeModel) getIntent().getSerializableExtra("model");
                if (order != null) {
                    textView7.setText(order.getOrderId());
                    textView8.setText(ScreenShareManager.getRechargeTypeText(this, order.getRechargeType()));
                    textView9.setText(TimeUtils.formatDateTime(order.getTime()));
                    textView10.setText(ScreenShareManager.getOrderStateText(this, order.getState()));
                    // A "+" prefix is added only when the state equals 2; for example, state 2
                    // with 50 coins shows "+50", and any other state with 50 coins shows "50".
                    textView1.setText("" + (order.getState() != 2 ? "" : "+") + order.getVCoin());
                    break;
                }
                break;
            case 1:
            case 2:
                titleText.setText(type == 1 ? R.string.V : R.string.W);
                textView2.setText(R.string.R);
                textView3.setText(R.string.S);
                textView4.setText(R.string.T);
                ConsumeModel info = (ConsumeModel) getIntent().getSerializableExtra("model");
                if (info != null) {
                    // Big types 14, 7 and 1 show a fixed label instead of the other user's
                    // nickname.
                    boolean sys = info.getBigType() == 14 || info.getBigType() == 7 || info.getBigType() == 1;
                    textView7.setText(sys ? "系统" : info.getNickName());
                    textView8.setText(ScreenShareManager.getConsumeTypeText(this, info.getBigType(), info.getSmallType()));
                    textView9.setText(TimeUtils.formatDateTime(info.getTime()));
                    // Type 1 is shown with "+" and type 2 with "-"; for example, type 2 with 30
                    // coins shows "-30".
                    textView1.setText("" + (type != 1 ? "-" : "+") + info.getvCoin());
                    break;
                }
                break;
            case 3:
                RewardModel rewardInfo = (RewardModel) getIntent().getSerializableExtra("model");
                titleText.setText(R.string.O);
                textView2.setText(R.string.R);
                textView3.setText(R.string.S);
                textView4.setText(R.string.T);
                if (rewardInfo != null) {
                    textView7.setText(R.string.U);
                    // Reward types 1 to 5 each map to their own string, and any other value,
                    // including 0, falls through to the last string.
                    textView8.setText(rewardInfo.getType() == 1 ? R.string.to : rewardInfo.getType() == 2 ? R.string.uo : rewardInfo.getType() == 3 ? R.string.vo : rewardInfo.getType() == 4 ? R.string.wo : rewardInfo.getType() == 5 ? R.string.xo : R.string.yo);
                    textView9.setText(TimeUtils.formatDateTime(rewardInfo.getTime()));
                    textView1.setText("+" + rewardInfo.getCoin());
                    break;
                }
                break;
        }
        // The title is read after the switch so it matches the header text the branch set; for an
        // unlisted type it is whatever the layout holds.
        setTitle(titleText.getText());
    }
}

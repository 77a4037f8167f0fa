package com.elnovio.baseflutter;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.synchwall.order.ChatOrderManager;

import util.UiUtils;

class BasicFlutterActivity$27 implements ChatOrderManager.ChatOrderResult {
    final BasicFlutterActivity activity;

    BasicFlutterActivity$27(final BasicFlutterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChatOrder(final boolean b) {
        // On the UI thread, tells Flutter the order result as onOrderResult, then closes the order
        // confirm dialog if it is showing.
        UiUtils.runOnUiThread(() -> {
            JSONObject object = new JSONObject();
            object.put("key", "onOrderResult");
            // The boolean goes to Flutter as an integer: true becomes 1 and false becomes 0.
            object.put("value", Integer.valueOf(b ? 1 : 0));
            FlutterBasicManager.getManager().sendMsg(object, null);
            try {
                if (activity.orderConfirmDialog != null && activity.orderConfirmDialog.isShowing()) {
                    activity.orderConfirmDialog.dismiss();
                }
            } catch (Exception e) {
            }
        });
    }
}

/*
 * Floating invitation card that shows an avatar and a name and offers to enter or leave a play
 * room. Entering opens PlayRoomActivity with the room and wall ids, and leaving cancels the
 * pending timeout and removes the card. If leave is not pressed and the card is not detached
 * within 30 seconds, a delayed task takes the user off the wall, drops the card and shows an
 * ExitConfirmView in its place.
 */
package ui.playroom;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.call2.SynchChargeManager;
import app.util.StringUtils;

import com.elnovio.basic.LoverApplication;
import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.playroom.PlayRoomActivity;
import com.elnovio.synchshare.ScreenShareController;

public class PlayRoomCardView extends FrameLayout {
    private View root;
    private TextView nameView;
    private WebImageView avatarView;
    private TextView leaveButton;
    private TextView enterButton;
    /**
     * Timeout task posted in the constructor; cancelled by the leave button and by
     * onDetachedFromWindow.
     */
    private Runnable dismissTask;

    public PlayRoomCardView(final Context context, final String url,String name,final long roomId,final String wallId) {
        super(context);
        root = View.inflate(context, R.layout.N3, null);
        nameView = (TextView) this.root.findViewById(R.id.bh);
        avatarView = (WebImageView) this.root.findViewById(R.id.Zg);
        enterButton = (TextView) this.root.findViewById(R.id.ah);
        leaveButton = (TextView) this.root.findViewById(R.id.Yg);
        avatarView.setCircleAvatarImageUrls(url);
        // The name is passed through truncateByByteWidth with a width of 10 before it fills the
        // R.string.ud format template.
        nameView.setText(String.format(context.getResources().getString(R.string.ud), StringUtils.truncateByByteWidth(10,name)));
        this.enterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenShareController.getInstance().getFloatViewManager().removeConfirmContainer();
                // The current activity is preferred as the launching context; without one the
                // application context is used, which Android requires to carry
                // FLAG_ACTIVITY_NEW_TASK.
                Context context = SessionManager.getInstance().getCurrentActivity();
                if (context != null) {
                    context.startActivity(new Intent(context, PlayRoomActivity.class).putExtra("room_id", roomId).putExtra("wall_id", wallId));
                } else {
                    Context app = LoverApplication.getInstance();
                    app.startActivity(new Intent(app, PlayRoomActivity.class).putExtra("room_id", roomId).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("wall_id", wallId));
                }
            }
        });

        this.leaveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCallbacks(dismissTask);
                ScreenShareController.getInstance().getFloatViewManager().removeConfirmContainer();
            }
        });

        addView(this.root);
        this.dismissTask = new Runnable() {
            public void run() {
                SynchChargeManager.getInstance().removeFromWallAndStopStatus();
                ScreenShareController.getInstance().getFloatViewManager().removeConfirmContainer();
                ExitConfirmView confirm = new ExitConfirmView(LoverApplication.getInstance());
                ScreenShareController.getInstance().getFloatViewManager().addConfirmContainer(confirm);
            }
        };
        // Posted after addView; when it fires, this card is replaced by an ExitConfirmView built
        // on the application context rather than this view's context.
        postDelayed(this.dismissTask, 30000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this.dismissTask);
        super.onDetachedFromWindow();
    }
}

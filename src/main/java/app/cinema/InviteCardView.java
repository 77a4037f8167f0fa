/*
 * Floating invite card that shows an inviter's avatar and the room title with two buttons. One
 * dismisses the floating confirm container and opens the private cinema room, passing the room's
 * ids and member limit. The other only dismisses the container.
 */
package app.cinema;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnovio.basic.LoverApplication;
import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.CinemaPrivateActivity;
import com.elnovio.synchshare.ScreenShareController;

import app.util.StringUtils;

public class InviteCardView extends FrameLayout {

    private View root;
    private WebImageView avatarView;

    private TextView titleView, inviteButton, detailButton;

    public InviteCardView(Context context, String avatarUrl, String roomTitle, long roomId, int maxMember, String wallId, String historyId) {
        super(context);
        // Inflated without a parent, so the root is attached by the addView at the end of the
        // constructor.
        root = View.inflate(context, R.layout.s1, null);
        titleView = root.findViewById(R.id.o4);
        avatarView = root.findViewById(R.id.m4);
        inviteButton = root.findViewById(R.id.n4);
        detailButton = root.findViewById(R.id.l4);
        avatarView.setCircleMode(true, R.color.M);
        avatarView.setImageUrl(avatarUrl);
        // The room title is shortened by truncateByByteWidth with a width of 10 before being
        // formatted into the string resource.
        titleView.setText(String.format(context.getResources().getString(R.string.L3), StringUtils.truncateByByteWidth(10, roomTitle)));
        inviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenShareController.getInstance().getFloatViewManager().removeConfirmContainer();
                // Prefers the current activity so the room opens in the existing task; type 0 and
                // the ids travel as intent extras.
                Context ctx = SessionManager.getInstance().getCurrentActivity();
                if (ctx != null) {
                    ctx.startActivity(new Intent(ctx, CinemaPrivateActivity.class).putExtra("type", 0).putExtra("room_id", roomId).putExtra("wall_id", wallId).putExtra("history_id", historyId).putExtra("max_member", maxMember));
                    return;
                }
                // With no current activity, the application context starts it, which Android
                // requires to carry FLAG_ACTIVITY_NEW_TASK.
                ctx = LoverApplication.getInstance();
                ctx.startActivity(new Intent(ctx, CinemaPrivateActivity.class).putExtra("type", 0).putExtra("room_id", roomId).putExtra("wall_id", wallId).putExtra("history_id", historyId).putExtra("max_member", maxMember).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        detailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenShareController.getInstance().getFloatViewManager().removeConfirmContainer();
            }
        });
        addView(root);
    }
}

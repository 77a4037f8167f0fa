package com.elnovio.im.chat;

import android.content.Intent;

import com.elnovio.im.chat.recvbodys.get.AgreeAddFriRecv;
import com.elnovio.im.chat.recvbodys.get.AgreeUserToTroopRecv;
import com.elnovio.im.chat.recvbodys.get.BlockStateRecv;
import com.elnovio.im.chat.recvbodys.get.DeleTroopMemberRecv;
import com.elnovio.im.chat.recvbodys.get.DeleteFriResultRecv;
import com.elnovio.im.chat.recvbodys.get.RefuseAddFriResultRecv;
import com.elnovio.im.chat.recvbodys.get.RefuseToTroopRecv;
import com.elnovio.im.chat.recvbodys.get.RequestAddFriRecv;
import com.elnovio.im.chat.recvbodys.get.RequestToTroopRecv;
import com.elnovio.im.table.BlockStranger;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.FriendRecommend;
import com.elnovio.im.table.Troop;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Changes the server pushed (friend requests and their answers, removed friends, troop joins and
 * removals, users blocked): each is applied to the database and the caches on the database pool, then announced
 * by broadcast and a notification whose tap opens the friend list or the chat.
 */
public class ManagerGetAsyncMsg {
    /** Pushed changes not applied yet, by uuid. */
    public static final Map<String, SlothGet> asyncGetMsg = new ConcurrentHashMap<>();

    public static void handlerAsyncUpdateCache() {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                for (String key : asyncGetMsg.keySet()) {
                    SlothGet get = asyncGetMsg.remove(key);
                    if (get != null && get.getBody() != null) {
                        try {
                            apply(get.getBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    static void apply(MessageGetBody body) {
        ImDbOpera db = ImDbOpera.getInstance();
        int type = body.getType();
        long id = 0;
        String title = null;
        switch (type) {
            case 8003: {
                RequestAddFriRecv r = (RequestAddFriRecv) body;
                id = r.getRequest_user_id();
                title = r.getNickname();
                saveRecommend(id, r.getNickname(), r.getHeadicon(), 0, null, 1);
                SlothChat.getInstance().addLinkManMsg(1);
                break;
            }
            case 8007: {
                Contact friend = ((AgreeAddFriRecv) body).getFriend();
                if (friend == null) {
                    return;
                }
                friend.setType(AbsContact.TYPE_FRI);
                friend.updateNickPingYin(friend.getNickname());
                db.insertContact(friend);
                ManagerContact.getInstance().addFriend(friend);
                id = friend.getUserId();
                title = friend.gainDisplayName();
                saveRecommend(id, friend.getNickname(), friend.getHeadicon(), 0, null, 6);
                ManagerConversation.getInstance().createNewConversation(friend);
                ManagerContact.getInstance().sendContactBroadCast(id, 9016);
                break;
            }
            case 8009: {
                RefuseAddFriResultRecv r = (RefuseAddFriResultRecv) body;
                id = r.getFriend_id();
                title = r.getNickname();
                saveRecommend(id, r.getNickname(), r.getHeadicon(), 0, null, 7);
                break;
            }
            case 8011: {
                RequestToTroopRecv r = (RequestToTroopRecv) body;
                id = r.getRequester_user_id();
                title = r.getNickname();
                saveRecommendTroop(r.getRequester_user_id(), r.getNickname(), r.getHeadicon(), r.getTroop_id(), r.getTroop_name(), 8);
                SlothChat.getInstance().addLinkManMsg(1);
                break;
            }
            case 8013: {
                AgreeUserToTroopRecv r = (AgreeUserToTroopRecv) body;
                Troop troop = r.getTroop();
                if (troop == null) {
                    return;
                }
                db.updateTroop(troop);
                db.updateTroopMembers(troop.getTroopId(), r.getMembers());
                ManagerContact.getInstance().updateOneTroopCache(troop.getTroopId());
                ManagerConversation.getInstance().createNewConversation(troop);
                id = troop.getTroopId();
                title = troop.getTroopName();
                SlothChat.getInstance().sendBroadCast(r.gainBroadCastIntent());
                break;
            }
            case 8017: {
                RefuseToTroopRecv r = (RefuseToTroopRecv) body;
                id = r.getTroop_id();
                title = r.getTroop_name();
                saveRecommendTroop(SlothChat.getInstance().getUserId(), null, null, r.getTroop_id(), r.getTroop_name(), 10);
                break;
            }
            case 9010: {
                DeleteFriResultRecv r = (DeleteFriResultRecv) body;
                Contact c = db.loadOneContact(r.getFriend_id());
                if (c != null) {
                    c.setType(AbsContact.TYPE_STRANGER);
                    db.insertContact(c);
                }
                ManagerContact.getInstance().removeFriend(r.getFriend_id());
                ManagerContact.getInstance().sendContactBroadCast(r.getFriend_id(), 9010);
                SlothChat.getInstance().sendBroadCast(r.gainBroadCastIntent());
                return;
            }
            case 8035:
            case 9058: {
                // the user blocked someone: kept in the black list; a friend becomes a stranger
                BlockStateRecv r = (BlockStateRecv) body;
                BlockStranger b = new BlockStranger();
                b.setUserId(r.getFriend_id());
                b.setNickname(r.getNickname());
                b.setHeadicon(r.getHeadicon());
                db.insertAllBlockStrangers(Collections.singletonList(b));
                if (type == 9058) {
                    Contact c = db.loadOneContact(r.getFriend_id());
                    if (c != null) {
                        c.setType(AbsContact.TYPE_STRANGER);
                        db.insertContact(c);
                    }
                    db.updateVersionCode(r.getVersion_id());
                    ManagerContact.getInstance().removeFriend(r.getFriend_id());
                    ManagerContact.getInstance().sendContactBroadCast(r.getFriend_id(), 9058);
                }
                SlothChat.getInstance().sendBroadCast(r.gainBroadCastIntent());
                SlothChat.getInstance().sendBlockStateBroadCast(r.getFriend_id());
                return;
            }
            case 9052: {
                DeleTroopMemberRecv r = (DeleTroopMemberRecv) body;
                if (r.getMember_id() == SlothChat.getInstance().getUserId()) {
                    db.deleteTroop(r.getTroop_id());
                    ManagerContact.troops.remove(r.getTroop_id());
                } else {
                    db.deleteTroopMember(r.getTroop_id(), r.getMember_id());
                }
                Intent intent = r.gainBroadCastIntent();
                intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 9052);
                SlothChat.getInstance().sendBroadCast(intent);
                return;
            }
            default:
                return;
        }
        SlothChat.getInstance().sendBroadCast(new Intent(SlothChat.getInstance().getImRecommendFriendBroAction()));
        Intent notify = new Intent(SlothChat.getInstance().getAsyncSlothGetNotifinBroAction());
        notify.putExtra(SlothChat.BROADCAST_PARAM_TYPE, type);
        notify.putExtra(SlothChat.BROADCAST_PARAM_ID, id);
        SlothChat.getInstance().sendBroadCast(notify);
        Intent tap = new Intent(SlothChat.getInstance().getAppContext(), SlothGetAsyncNotifiBroRecv.class);
        tap.putExtra("type", type);
        tap.putExtra("receiverId", id);
        SlothChat.getInstance().showNotification(false, new NotificationContent((int) (type + id),
                title == null ? "" : title, MessageType.pushText(type), tap, System.currentTimeMillis()), false, true);
    }

    private static void saveRecommend(long userId, String name, String headicon, long troopId, String troopName, int state) {
        FriendRecommend r = new FriendRecommend();
        r.setUserId(userId);
        r.setDisplayName(name);
        r.setHeadicon(headicon);
        r.setTroopId(troopId);
        r.setTroopName(troopName);
        r.setIsTroop(troopId > 0 ? 1 : 0);
        r.setState(state);
        r.setIsNew(1);
        r.setUpdateTime(System.currentTimeMillis());
        ImDbOpera.getInstance().insertRecommend(r);
    }

    private static void saveRecommendTroop(long userId, String name, String headicon, long troopId, String troopName, int state) {
        saveRecommend(userId, name, headicon, troopId, troopName, state);
    }
}

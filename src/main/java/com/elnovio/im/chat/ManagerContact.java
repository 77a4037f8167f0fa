package com.elnovio.im.chat;

import android.content.Intent;

import com.elnovio.im.table.Contact;
import com.elnovio.im.table.FriendGroup;
import com.elnovio.im.table.Troop;
import com.elnovio.im.table.TroopMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory friends, strangers, friend groups and troops of the logged-in user, loaded from
 * ImDbOpera and kept in step with it, plus the contact broadcasts.
 */
public class ManagerContact {

    public interface OnContactLoaded {
        void onSucceed(Object result);

        void onFialed();
    }

    /** Most friends one account may have; a request beyond it is not started. */
    public static final int MAX_FRIENDS = 1000;

    public static Map<Long, Contact> allFriends = new ConcurrentHashMap<>();
    public static Map<Long, Contact> allStrangers = new ConcurrentHashMap<>();
    public static Map<Long, FriendGroup> allFrendGroups = new ConcurrentHashMap<>();
    public static Map<Long, Troop> troops = new ConcurrentHashMap<>();
    public static volatile boolean isContactLoaded = false;

    private static final ManagerContact instance = new ManagerContact();

    public static ManagerContact getInstance() {
        return instance;
    }

    public static boolean canAddFriend() {
        return allFriends.size() < MAX_FRIENDS;
    }

    /**
     * Screen share with a friend: any friend who is no anchor; an anchor (reserve1 > 0) is a paid
     * session and goes through the balance dialog.
     */
    public static boolean canSynchWithFriend(long userId) {
        Contact contact = allFriends.get(userId);
        return contact != null && contact.getReserve1() <= 0;
    }

    public static void clearContacts() {
        allFriends.clear();
        allStrangers.clear();
        allFrendGroups.clear();
        troops.clear();
        isContactLoaded = false;
        TroopBaseUserCache.clearBaseUserCache();
    }

    /** Loads friends, strangers, groups and troops from the database into memory. */
    public synchronized void initFriends() {
        allFriends.clear();
        allStrangers.clear();
        for (Contact contact : ImDbOpera.getInstance().loadContacts()) {
            if (contact.getType() == AbsContact.TYPE_FRI) {
                allFriends.put(contact.getUserId(), contact);
            } else {
                allStrangers.put(contact.getUserId(), contact);
            }
        }
        updateFriendGroup();
        troops.clear();
        for (Troop troop : ImDbOpera.getInstance().loadTroops()) {
            troops.put(troop.getTroopId(), troop);
        }
        isContactLoaded = true;
    }

    /** Reloads the friend groups and the friends in each. */
    public void updateFriendGroup() {
        Map<Long, FriendGroup> groups = new HashMap<>();
        for (FriendGroup group : ImDbOpera.getInstance().loadFriendGroups()) {
            groups.put(group.getGroupId(), group);
        }
        for (Contact contact : allFriends.values()) {
            FriendGroup group = groups.get(contact.getGroupId());
            if (group != null) {
                group.gainFriends().add(contact);
            }
        }
        allFrendGroups.clear();
        allFrendGroups.putAll(groups);
    }

    /**
     * Friends and troops on a pool thread: selectType 1 friends only, else both (2, the publish
     * screen's friend picker, too); troopCircleOpened 1 keeps only troops whose circle is open.
     */
    public void getAllContacts(final int selectType, final int troopCircleOpened, final OnContactLoaded callback) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isContactLoaded) {
                        initFriends();
                    }
                    ArrayList<BaseContact> list = new ArrayList<>();
                    list.addAll(allFriends.values());
                    if (selectType != 1) {
                        for (Troop troop : troops.values()) {
                            if (troopCircleOpened != 1 || troop.getOpenCircle() == AbsTroop.TROOP_CIRCLE_OPEN) {
                                list.add(troop);
                            }
                        }
                    }
                    callback.onSucceed(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFialed();
                }
            }
        });
    }

    public List<Contact> getFriendList() {
        return new ArrayList<>(allFriends.values());
    }

    /** A friend, else a stranger, from memory. */
    public Contact getOneContact(long userId) {
        Contact contact = allFriends.get(userId);
        return contact != null ? contact : allStrangers.get(userId);
    }

    public Contact getOneFriend(long userId) {
        return allFriends.get(userId);
    }

    public Contact getStranger(long userId) {
        return allStrangers.get(userId);
    }

    public Troop getOneTroop(long troopId) {
        return troops.get(troopId);
    }

    /** From memory, else from the database (kept in memory then). */
    public Contact loadOneContact(long userId) {
        Contact contact = getOneContact(userId);
        if (contact == null) {
            contact = ImDbOpera.getInstance().loadOneContact(userId);
            if (contact != null) {
                if (contact.getType() == AbsContact.TYPE_FRI) {
                    allFriends.put(userId, contact);
                } else {
                    allStrangers.put(userId, contact);
                }
            }
        }
        return contact;
    }

    public Contact loadOneFriend(long userId) {
        Contact contact = loadOneContact(userId);
        return contact != null && contact.getType() == AbsContact.TYPE_FRI ? contact : null;
    }

    public boolean hasFriend(long userId) {
        return allFriends.containsKey(userId);
    }

    public boolean hasTroop(long troopId) {
        return troops.containsKey(troopId);
    }

    public void addFriend(Contact contact) {
        if (contact == null) {
            return;
        }
        allStrangers.remove(contact.getUserId());
        allFriends.put(contact.getUserId(), contact);
        FriendGroup group = allFrendGroups.get(contact.getGroupId());
        if (group != null && !group.gainFriends().contains(contact)) {
            group.gainFriends().add(contact);
        }
    }

    public void removeFriend(long userId) {
        Contact contact = allFriends.remove(userId);
        if (contact != null) {
            FriendGroup group = allFrendGroups.get(contact.getGroupId());
            if (group != null) {
                group.gainFriends().remove(contact);
            }
        }
    }

    /** Adds or replaces a stranger met in a chat. */
    public void addStranger(Contact contact) {
        if (contact != null && !allFriends.containsKey(contact.getUserId())) {
            allStrangers.put(contact.getUserId(), contact);
        }
    }

    public void addFriendGroup(FriendGroup group) {
        allFrendGroups.put(group.getGroupId(), group);
    }

    public void deleFriendGroup(FriendGroup group) {
        allFrendGroups.remove(group.getGroupId());
        long defaultGroup = getOneGroupId();
        for (Contact contact : allFriends.values()) {
            if (contact.getGroupId() == group.getGroupId()) {
                contact.setGroupId(defaultGroup);
            }
        }
        updateFriendGroupMembers();
    }

    private void updateFriendGroupMembers() {
        for (FriendGroup g : allFrendGroups.values()) {
            g.gainFriends().clear();
        }
        for (Contact contact : allFriends.values()) {
            FriendGroup group = allFrendGroups.get(contact.getGroupId());
            if (group != null) {
                group.gainFriends().add(contact);
            }
        }
    }

    /** The group new friends go to: the first by position, 0 when there is none. */
    public long getOneGroupId() {
        FriendGroup first = null;
        for (FriendGroup group : allFrendGroups.values()) {
            if (first == null || group.getPosition() < first.getPosition()) {
                first = group;
            }
        }
        return first == null ? 0 : first.getGroupId();
    }

    /** Moves a friend to another group in memory and in the database. */
    public void moveFriToOtherGroup(Contact contact, long groupId) {
        if (contact == null) {
            return;
        }
        contact.setGroupId(groupId);
        Contact cached = allFriends.get(contact.getUserId());
        if (cached != null && cached != contact) {
            cached.setGroupId(groupId);
        }
        updateFriendGroupMembers();
        ImDbOpera.getInstance().updateFriend(contact);
    }

    public Collection<Troop> syncGetAllTroops() {
        if (troops.isEmpty()) {
            for (Troop troop : ImDbOpera.getInstance().loadTroops()) {
                troops.put(troop.getTroopId(), troop);
            }
        }
        return troops.values();
    }

    /** Reloads one troop from the database; drops it from memory when it is gone. */
    public void updateOneTroopCache(long troopId) {
        Troop troop = ImDbOpera.getInstance().loadOneTroop(troopId);
        if (troop == null) {
            troops.remove(troopId);
        } else {
            troops.put(troopId, troop);
        }
    }

    /** The members of a troop as contacts (name in troop when set, else nickname). */
    public ArrayList<Contact> loadOneTroopMember(long troopId) {
        ArrayList<Contact> list = new ArrayList<>();
        for (TroopMember member : ImDbOpera.getInstance().loadTroopMembers(troopId)) {
            Contact known = getOneContact(member.getUserId());
            Contact contact = new Contact(member.getUserId(), member.getNickname(), member.getHeadicon());
            if (member.getNameInTroop() != null && !member.getNameInTroop().isEmpty()) {
                contact.setRemark(member.getNameInTroop());
            } else if (known != null) {
                contact.setRemark(known.getRemark());
            }
            contact.updateRemarkPingYin(contact.getRemark());
            contact.setType(known != null ? known.getType() : AbsContact.TYPE_STRANGER);
            list.add(contact);
        }
        return list;
    }

    /** The members of a troop by user id, on a pool thread. */
    public void loadBaseUserHashMap(final long troopId, final OnContactLoaded callback) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<Long, BaseUser> map = new HashMap<>();
                    for (Contact contact : loadOneTroopMember(troopId)) {
                        map.put(contact.getUserId(), contact.gainBaseUser());
                    }
                    callback.onSucceed(map);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFialed();
                }
            }
        });
    }

    /** Contact-changed broadcast for one user or troop (type 1000). */
    public Intent gainContactupdateBroad(long id) {
        Intent intent = new Intent(SlothChat.getInstance().getContactUpdateBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 1000);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, id);
        return intent;
    }

    public void sendContactBroadCast(long id, int type) {
        Intent intent = new Intent(SlothChat.getInstance().getContactUpdateBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, type);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, id);
        SlothChat.getInstance().sendBroadCast(intent);
    }
}

/*
 * Shows the user's contacts in a three-tab pager: a sorted contact list, a list of friend groups
 * with a troop group in front, and a third fragment. A broadcast receiver registered in onCreate
 * listens for contact, friend-group and troop update actions. For selected event types it calls
 * refreshContactList on the UI thread. That method loads all contacts through ManagerContact,
 * sorts them and the groups, and pushes both into the first two fragments. A friend move starts in
 * onActivityResult and goes out through moveFriendToGroup; on success MoveSuccessTask updates the
 * cache and calls refreshContactList again.
 */
package com.elnovio.im.activity;

import app.friendlist.FriendListFragment;
import app.friendlist.FriendListFragment2;
import app.friendlist.FriendRecommendFragment;

import logging.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import util.UiUtils;

import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.LabelItem;
import com.elnovio.basic.TabPagerAdapter;
import com.elnovio.customview.ViewPagerTab;
import com.elnovio.im.chat.BaseContact;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.im.chat.IGetCallBack;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothGet;
import com.elnovio.im.chat.sendbodys.get.MoveFriGroupSend;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.FriendGroup;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImFriendListActivity extends BasicActivity {

	/**
	 * Static, so it is shared by every instance and stays set after this activity is destroyed;
	 * addTroopGroup sets it true when the troop group is inserted and false when the troop
	 * collection is null.
	 */
	public static boolean troopGroupAdded = false;

	/**
	 * Tab index read from the "initPager" intent extra, default 0; the value 2 also runs
	 * clearmLinkManMsg on the chat database pool in onCreate.
	 */
	private int initPager = 0;

	private ViewPagerTab tabBar;
	private ViewPager pager;
	private FriendListFragment2 friendListFragment;
	private FriendListFragment groupListFragment;
	private FriendRecommendFragment troopListFragment;

	private TabPagerAdapter pagerAdapter;

	/**
	 * These same list objects are handed to the fragments in onCreate and are later cleared and
	 * refilled in place by refreshContactList.
	 */
	private List contacts = new ArrayList();
	private List groups = new ArrayList();
	private ContactUpdateReceiver contactReceiver;

	private Contact selectedContact = null;

	/**
	 * Static nested class, so it holds no implicit reference to the activity; it reaches the
	 * activity only through the Runnable given to setCallback.
	 */
	private static class ContactUpdateReceiver extends BroadcastReceiver {
		private Runnable callback;
		/**
		 * Set by event types 9024, 9074 and 9058; the activity's callback reads it, passes it to
		 * refreshContactList and then clears it.
		 */
		public boolean refreshPending = false;

		public void setCallback(Runnable callback) {
			this.callback = callback;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent != null) {
					int type = intent.getIntExtra("type", 0);
					long id = intent.getLongExtra("id", 0);
					// Missing extras default to 0, so a broadcast without both a positive type and
					// a positive id is ignored.
					if (type > 0 && id > 0) {
						switch (type) {
						case 8005:
						case 8007:
						case 8023:
						case 8025:
						case 9010:
						case 9016:
						case 9022:
						case 9024:
						case 9058:
						case 9060:
						case 9074: {
							// Only these three of the listed types ask for a full group refresh;
							// the other listed types still reload but leave the flag as it was.
							if (type == 9024 
									|| type == 9074 
									|| type == 9058) {
								refreshPending = true;
							}
							if (callback != null) {
								// The callback touches fragments, so it is posted through
								// UiUtils.runOnUiThread rather than run here.
								UiUtils.runOnUiThread(callback);
							}
							break;
						}

						default:
							break;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called from onCreate before the fragments exist and undone in onDestroy.
	 */
	private void registerContactReceiver() {
		contactReceiver = new ContactUpdateReceiver();
		contactReceiver.setCallback(new Runnable() {
			@Override
			public void run() {
				// The flag is read when the call is made, so clearing it right afterwards does not
				// change the value this reload passes to the group fragment.
				refreshContactList(contactReceiver.refreshPending);
				contactReceiver.refreshPending = false;
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(SlothChat.getInstance().getContactUpdateBroAction());
		filter.addAction(SlothChat.getInstance()
				.getFriendGroupUpdateBroAction());
		filter.addAction(SlothChat.getInstance().getTroopUpdateBroAction());
		filter.setPriority(1000);
		// Not exported, so only broadcasts from this app reach the receiver.
		registerReceiver(contactReceiver, filter,
				Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * The refresh argument only reaches groupListFragment.refresh once the new data is in place;
	 * the receiver passes its pending flag and MoveSuccessTask passes false.
	 */
	public synchronized void refreshContactList(final boolean refresh) {
		Logger.info("Begin to refreshFriendListData,进入刷新数据流程，准备刷新数据!!");
		ManagerContact.getInstance().getAllContacts(0, 0,
				new ManagerContact.OnContactLoaded() {
					@Override
					public void onSucceed(Object result) {
						try {
							// A failed cast here is caught below, and both lists keep their
							// previous contents.
							final ArrayList loaded = (ArrayList) result;
							Logger.info("刷新联系人后的联系人（好友和群）获取的数据成功，数据大小为: " + loaded.size());

							UiUtils.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									if (loaded != null) {
										contacts.clear();
										contacts.addAll(loaded);
										// Ordered by gainHeader(). Contacts whose header is null
										// are placed before all others.
										Collections.sort(contacts,
												new Comparator<BaseContact>() {
													public int compare(
															BaseContact first,
															BaseContact second) {
														if (first
																.gainHeader() == null) {
															return second
																	.gainHeader() == null ? 0
																	: -1;
														} else if (second
																.gainHeader() == null) {
															return 1;
														} else {
															return first
																	.gainHeader()
																	.compareTo(
																			second
																					.gainHeader());
														}
													}
												});

										// Contacts are set and refreshed first; the groups below
										// are rebuilt from ManagerContact.allFrendGroups, not from
										// the loaded result.
										friendListFragment
												.setContacts(contacts);
										friendListFragment.refresh();

										// 1. 好友分组
										groups.clear();
										groups.addAll(ManagerContact
												.getInstance().allFrendGroups
												.values());
										// Sorts by getPosition ascending, for example positions 3,
										// 1, 2 become 1, 2, 3; equal positions keep their order
										// because Collections.sort is stable.
										Collections.sort(groups,
												new Comparator<FriendGroup>() {
													public int compare(
															FriendGroup first,
															FriendGroup second) {
														if (first
																.getPosition() > second
																.getPosition()) {
															return 1;
														} else if (first
																.getPosition() == second
																.getPosition()) {
															return 0;
														} else {
															return -1;
														}
													}
												});

										// Called after sorting, so the troop group is inserted at
										// index 0 and comes before all the ordered friend groups.
										addTroopGroup(groups);
										Logger.info("2. 刷新联系人--分组个数groupList： "
												+ groups.size());
										groupListFragment.setData(groups);
										groupListFragment.refresh(refresh);

									}
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFialed() {
						// On failure the lists are left as they were and only a toast is shown.
						UiUtils.showToast(R.string.db);
					}
				});
	}

	/**
	 * Builds a group with id 0 whose name depends on ChatConfig.CLOSE_TROOP_FUNCTION and whose
	 * members are all troops returned by syncGetAllTroops.
	 */
	private void addTroopGroup(List groups) {
		FriendGroup troopGroup = new FriendGroup();
		troopGroup.setGroupId(0L);

		String tv = getString(ChatConfig.CLOSE_TROOP_FUNCTION ? R.string.u5
				: R.string.q8);
		troopGroup.setGroupName(tv);
		Collection values = ManagerContact.getInstance().syncGetAllTroops();
		// A null collection adds no group; an empty but non-null collection still adds an empty
		// troop group.
		if (values != null) {
			ArrayList troops = new ArrayList(values);
			troopGroup.allotFriends(troops);
			if (groups != null) {
				groups.add(0, troopGroup);
				troopGroupAdded = true;
			}
		} else {
			troopGroupAdded = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.ml);

		registerContactReceiver();

		pager = (ViewPager) findViewById(R.id.ua);
		tabBar = (ViewPagerTab) findViewById(R.id.va);

		friendListFragment = new FriendListFragment2();
		groupListFragment = new FriendListFragment();
		troopListFragment = new FriendRecommendFragment();

		// The fragments get the still-empty lists here, and a later refresh fills them.
		friendListFragment.setContacts(contacts);
		groupListFragment.setData(groups);

		List fragments = new ArrayList();
		fragments.add(friendListFragment);
		fragments.add(groupListFragment);
		fragments.add(troopListFragment);
		// The order friend list, group list, third fragment must match the tab titles in
		// R.array.d; an offscreen limit of 2 keeps all three pages alive.
		pagerAdapter = new TabPagerAdapter(fragments,
				getSupportFragmentManager(),
				getResources().getStringArray(R.array.d));
		pager.setAdapter(pagerAdapter);
		pager.setOffscreenPageLimit(2);

		initPager = getIntent().getIntExtra("initPager", 0);
		pager.setCurrentItem(initPager);

		tabBar.setViewPager(pager);

		// Runs on the chat database thread pool instead of the UI thread.
		if (initPager == 2) {
			// 进入好友推荐已读
			SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					SlothChat.getInstance().clearmLinkManMsg();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the null check covers an onCreate that ended
		// before the receiver was registered.
		if (contactReceiver != null)
			unregisterReceiver(contactReceiver);
	}

	public void setSelectedContact(Contact contact) {
		this.selectedContact = contact;
	}

	/**
	 * Sends the friend's user id, current group and target group; the callback keeps contact and
	 * groupId so MoveSuccessTask can apply the same move locally.
	 */
	private void moveFriendToGroup(final Contact contact, final long groupId) {
		MoveFriGroupSend send = new MoveFriGroupSend();
		send.setFriend_id(contact.getUserId());
		send.setPrimary_group_id(contact.getGroupId());
		send.setTo_group_id(groupId);
		SlothGet get = new SlothGet(send);

		IGetCallBack callback = new MoveFriGroupCallback(this, contact, groupId);
		SlothChatManager.getInstance().sendSlothGet(get, callback);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the 99/100 pair is handled. Type 3 moves the contact chosen earlier through
		// setSelectedContact, and type 2 answers the troop fragment's pending request. A missing
		// groupId defaults to 0 and is ignored.
		if (requestCode == 99
				&& resultCode == 100) {
			if (data != null) {
				int type = data.getIntExtra("type", 0);
				if (type == 3) {
					long groupId = data.getLongExtra("groupId", 0);
					// Skips the move when no contact is selected or when the target is the
					// contact's current group.
					if (groupId > 0 && selectedContact != null
							&& groupId != selectedContact.getGroupId()) {
						// 请求修改分组
						this.moveFriendToGroup(selectedContact, groupId);
					}
				} else if (type == 2) {
					long groupId = data.getLongExtra("groupId", 0);
					if (groupId > 0) {
						troopListFragment
								.respondToPendingRequest(true, groupId);
					}
				}
			}
		}

	}

	@Override
	protected int myLayoutId() {
		return R.layout.F;

	}

	@Override
	protected List myTitleBarMenus() {
		// The order matters, because onTitleBarMenuClicked maps index 0 to the first item and
		// index 1 to the second.
		List list = new ArrayList();
		LabelItem addItem = new LabelItem(R.drawable.s0);
		LabelItem groupItem = new LabelItem(R.drawable.K);
		list.add(addItem);
		list.add(groupItem);
		return list;
	}

	@Override
	protected void onTitleBarMenuClicked(int which) {
		switch (which) {
		case 0: {
			Intent intent = new Intent(this.getApplicationContext(),
					ImAddFriendAndTroopActivity.class);
			startActivity(intent);
			break;
		}
		case 1: {
			// 选择分组
			if (groupListFragment != null) {
				// Called with no group and action code 2.
				groupListFragment.handleGroupAction(null, 2); 
			}
			break;
		}

		default:
			break;
		}
	}

}

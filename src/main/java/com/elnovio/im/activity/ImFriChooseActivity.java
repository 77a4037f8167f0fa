/*
 * Contact chooser whose behaviour is set by the integer extra "mode". onCreate fills contacts from
 * the friend list or from one troop's members; modes 3 and 4 instead load asynchronously in
 * setupAdapters. setupAdapters then wires the list, the horizontal strip of selected contacts and
 * the search box. Checking a row moves it into the selection, with a cap in some modes, and the
 * title-bar menu turns the selection into a result: a new troop or a chat in modes 0 and 5, ids
 * returned through setResult in modes 1, 2, 4 and 6, or sent link messages in mode 4. finish
 * clears the temp flags set on contacts during the screen.
 */
package com.elnovio.im.activity;

import adapter.SelectedContactAdapter;
import app.dialog.MessageDialog2;
import logging.Logger;
import app.util.DialogHelper;
import app.util.IntentLauncher;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.ImSidebar;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.adapter.ImFriChooseRoomAdapter;
import com.elnovio.im.adapter.ImFriChooseUserAdapter;
import com.elnovio.im.chat.BaseContact;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.im.chat.IGetCallBack;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothGet;
import com.elnovio.im.chat.recvbodys.get.CreateNewTroopRecv;
import com.elnovio.im.chat.sendbodys.get.CreateNewTroopSend;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.RoomConversation;
import com.elnovio.im.table.Troop;
import com.elnovio.lover.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchshare.ScreenShareController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImFriChooseActivity extends BasicActivity {

	// 1 选择好友
	// 4 分享小程序和链接
	// 5、创建新群
	// 7、群内成员列表

	private int mode = 0;
	/**
	 * Constructed over selectedContacts, the list the title-bar menu later reads as the current
	 * selection.
	 */
	private SelectedContactAdapter selectedAdapter;
	ImFriChooseUserAdapter userAdapter;
	private ImFriChooseRoomAdapter roomAdapter;
	// 已选好友ID
	long[] selectedFriendIds;
	/**
	 * Full, unfiltered list for the current mode; filterContacts builds filteredContacts from it
	 * on every search change and never modifies it.
	 */
	private List contacts = new ArrayList();
	private List selectedContacts = new ArrayList();
	/**
	 * Room conversations checked on the rooms tab; it can only gain entries when the need_room
	 * extra is true.
	 */
	private List selectedRooms = new ArrayList();
	List filteredContacts = new ArrayList(); // 过滤后的好友列表

	private RecyclerView recyclerView; // 已选联系人RecyclerView
	private EditText searchEditText; // 搜索框EditText
	private ListView contactListView; // 好友列表ListView
	private View indicatorView; // 指示视图
	private LinearLayoutManager layoutManager;

	/**
	 * In mode 2 it starts at the number of preselected friends found, so those count toward the
	 * cap of 5.
	 */
	private int selectedCount = 0; // 已选择的好友数量
	private int selectType = 0; // 选取的用户类型
	private TextView friendTab, roomTab;
	private ListView roomListView;

	private List troops;
	private ImSidebar sidebar;

	/**
	 * Read from the troop_circle_opened extra and passed on to ManagerContact.getAllContacts in
	 * modes 3 and 4.
	 */
	private int troopCircleOpened = 0;

	/**
	 * Must run after onCreate has read the extras, because mode decides the troop-function flag,
	 * the user adapter's second argument and whether contacts are fetched here.
	 */
	private void setupAdapters() {

		selectedAdapter = new SelectedContactAdapter(selectedContacts);
		// The troop-function switch applies only in mode 0; every other mode passes false.
		selectedAdapter.setTroopFunctionClosed(mode == 0 && ChatConfig.CLOSE_TROOP_FUNCTION);
		recyclerView.setAdapter(selectedAdapter);

		// 监听 EditText 输入变化，根据姓名或首字母进行筛选
		searchEditText.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Every text change re-runs the filter with the full current text.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					filterContacts(s.toString());
				} else {
					filterContacts(null);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// The second argument is false only in modes 3 and 7, the modes in which onCreate may
		// attach row tap listeners.
		userAdapter = new ImFriChooseUserAdapter(contacts, mode != 3 && mode != 7);
		userAdapter.setTroopFunctionClosed(mode == 0 && ChatConfig.CLOSE_TROOP_FUNCTION);
		contactListView.setAdapter(userAdapter);
		userAdapter.setOnContactCheckListener(new ImFriChooseUserAdapter.OnContactCheckListener() {
			@Override
			public void onContactChecked(BaseContact mContact) {
				// 修改标志
				if (mContact.gainTempFlag() == 1) {
					// The row was just checked. Mode 2 allows at most 5 selections: with 5 already
					// counted, a sixth check is reverted to flag 0 and a toast is shown.
					if (mode == 2 && selectedCount >= 5) {
						ToastUtils.show(R.string.q7);
						userAdapter.setContactFlag(mContact, 0);
						return;
					} else if (mode == 6) {
						// Mode 6 takes its cap from max_member, and a value of 0 or a missing
						// extra means no cap. With max 3 and 3 already selected, the fourth check
						// is reverted.
						int max = getIntent().getIntExtra("max_member", 0);
						if (max != 0) {
							if (selectedCount >= max) {
								ToastUtils.show(R.string.q7);
								userAdapter.setContactFlag(mContact, 0);
								return;
							}

							selectedCount++;
						} else {
							selectedCount++;
						}
					} else {
						selectedCount++;
					}

					// 添加到已选列表
					selectedAdapter.addContact(mContact);
					updateIndicatorPosition();
					// Scroll to the last chip so the newly added contact is visible in the strip.
					layoutManager.scrollToPositionWithOffset(layoutManager.getItemCount() - 1, 0);
				} else {
					// Any flag other than 1 counts as an uncheck: the count drops and the contact
					// leaves the strip.
					selectedCount--;
					selectedAdapter.removeContact(mContact);
					updateIndicatorPosition();
				}
			}
		});

		selectedAdapter.setSelectedContactListener(new SelectedContactAdapter.SelectedContactListener() {
			@Override
			public void onContactClicked(BaseContact contact) {
				// Tapping a chip resets the row's flag only when it was a fresh check (1);
				// preselected rows with flag 2 keep their flag.
				if (contact.gainTempFlag() == 1) {
					userAdapter.setContactFlag(contact, 0);
				}

				updateIndicatorPosition();
			}
		});

		// Modes 3 and 4 leave contacts empty in onCreate and load them here. The result is sorted
		// by header inside the callback, then appended and shown on the main thread.
		if (mode == 3 || mode == 4) {
			ManagerContact.getInstance().getAllContacts(selectType, troopCircleOpened, new ManagerContact.OnContactLoaded() {
				@Override
				public void onFialed() {
				}

				@Override
				public void onSucceed(Object result) {

					try {
						// A result that is not an ArrayList throws a ClassCastException, which the
						// catch below only prints, so nothing is shown.
						final ArrayList list = (ArrayList) result;
						if (list != null) {
							Collections.sort(list, new Comparator<BaseContact>() {
								@Override
								public int compare(BaseContact first, BaseContact second) {
									return first.gainHeader().compareTo(second.gainHeader());
								}
							});

							UiUtils.runOnMain(new Runnable() {
								@Override
								public void run() {
									contacts.addAll(list);
									userAdapter.setContacts(contacts);
									userAdapter.notifyDataSetChanged();
								}
							});
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			});
		}

		// Forces one more redraw 200 ms after setup, whether or not the asynchronous load has
		// finished.
		UiUtils.postDelayed(new Runnable() {
			public void run() {
				userAdapter.notifyDataSetChanged();
			}
		}, 200);

	}

	/**
	 * Called by ContactClickListener for type 5. For a friend it checks canSynchWithFriend and
	 * then VIP status, and each failed check shows its own dialog. Only when both pass does it
	 * close the chooser and start a call to that user 300 ms later through ScreenShareController.
	 * A non-friend gets the link message built from the intent extras, subject to a session check.
	 */
	final void sendLinkToContact(BaseContact mcontact) {
		if (mcontact != null) {
			Intent intent = getIntent();

			String title = intent.getStringExtra("title");
			// This is the same "type" extra that ContactClickListener branched on, so it is 5
			// here.
			int linkType = intent.getIntExtra("type", 0);
			String linkContent = intent.getStringExtra("description");
			String linkUrl = intent.getStringExtra("linkUrl");
			String imgUrl = intent.getStringExtra("imgUrl");
			long extraId = intent.getLongExtra("extraId", 0);

			if (ManagerContact.getInstance().hasFriend(mcontact.gainId())) {
				if (!ManagerContact.canSynchWithFriend(mcontact.gainId())) {
					DialogHelper.showBalanceDialog(this, null);
				} else {
					if (!SessionManager.getInstance().isVip()) {
						DialogHelper.showAccountSaleNoticeDialog(this);
					} else {
						final SimpleUser user = new SimpleUser();
						if (mcontact instanceof Contact) {
							// Contact provides a display name; other contact kinds fall back to
							// gainName.
							user.setUserName(((Contact) mcontact).gainDisplayName());
						} else {
							user.setUserName(mcontact.gainName());
						}
						user.setAvatarUrl(mcontact.gainAvatar());
						user.setUserId(mcontact.gainId());

						// The chooser finishes first, and the call is started later from a posted
						// task; user is final so the Runnable can capture it.
						finish();

						// With the exit extra set, the speaker is enabled before the call starts.
						if (getIntent().getBooleanExtra("exit", false)) {
							ScreenShareController.getInstance().speakerEnabled = true;
						}

						UiUtils.postDelayed(new Runnable() {
							@Override
							public void run() {
								ScreenShareController.getInstance().startCall(user, true, true, 0);
							}
						}, 300);
					}
				}
			} else {
				if (!SessionManager.getInstance().isRegistrationExpired()) {
					DialogHelper.showQuotaExceededDialog(this, null);
				} else {
					long friendIds[] = new long[] { mcontact.gainId() };

					ImUtils.sendLinkMessage(friendIds, title, linkContent, linkUrl, imgUrl, linkType, extraId);

					finish();

					// With the exit extra set, the whole task moves to the background after the
					// message is sent.
					if (getIntent().getBooleanExtra("exit", false)) {
						moveTaskToBack(true);
					}
				}
			}
		}
	}

	// align extended down-arrow with selected item
	private void updateIndicatorPosition() {
		// Shadows the field of the same name and uses the strip's item count instead.
		int selectedCount = selectedAdapter.getItemCount();

		// each item in RecyclerView is 50dp in width
		int itemWidth = UiUtils.dpToPx(50);
		// The left margin is 10dp plus 50dp per chip, capped at the screen width minus 100dp; for
		// 3 chips it is 10 + 150 = 160dp.
		int padding = UiUtils.dpToPx(10);

		// Calculate indicator position
		int indicatorPosition = padding + (itemWidth * selectedCount);

		// Ensure it does not exceed the screen width minus a 100dp margin
		int maxIndicatorPosition = ScreenUtil.screenWidth - UiUtils.dpToPx(100);
		indicatorPosition = Math.min(indicatorPosition, maxIndicatorPosition);

		// The layout params object is changed in place; the cast needs the indicator to sit in a
		// RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
		params.setMargins(indicatorPosition, 0, 0, 0); // Set the left margin to the calculated position
	}

	/**
	 * Asks the user to confirm a single choice from ContactClickListener's default branch. The
	 * title resource depends on whether type is 0. On confirm the activity returns result code 99
	 * with every incoming extra, plus "friends" as one long id and "type" as the contact type;
	 * that "type" overwrites the incoming extra of the same name. The dismiss listener runs
	 * however the dialog closes.
	 */
	final void showConfirmDialog(final int type, final long id, String title, DialogInterface.OnDismissListener dismissListener) {
		final MessageDialog2 messageDialog = new MessageDialog2(ImFriChooseActivity.this);

		// Titles over 15 characters are cut to their first 7 plus "..", so a 20-character name
		// shows as 9 characters; titles of 15 or fewer are shown whole.
		if (title != null && title.length() > 15) {
			title = title.substring(0, 7) + "..";
		}

		if (type == 0) {
			messageDialog.setTitle(getString(R.string.k7));
		} else {
			messageDialog.setTitle(getString(R.string.l7));
		}

		messageDialog.setMessageText(title);
		messageDialog.setPositiveButton(R.string.Yc, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Start from the incoming extras so the caller gets its own parameters back; a
				// fresh Bundle covers an intent without extras.
				Bundle safeBundle = null;

				if (getIntent() != null) {
					safeBundle = getIntent().getExtras();
				}

				if (safeBundle == null) {
					safeBundle = new Bundle();
				}

				safeBundle.putLong("friends", id);
				safeBundle.putInt("type", type);

				Intent returnIntent = new Intent();
				returnIntent.putExtras(safeBundle);

				setResult(99, returnIntent);
				finish();
			}
		});
		messageDialog.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				messageDialog.dismiss();
			}
		});

		messageDialog.setOnDismissListener(dismissListener);
		messageDialog.show();
	}

	@Override
	protected int myLayoutId() {
		return R.layout.E;
	}

	/**
	 * Modes 3 and 7 get no title-bar text menu (0). This method reads the intent itself, so its
	 * answer does not depend on whether the mode field has been set yet.
	 */
	@Override
	protected int myTitleBarTextMenu() {
		int modeExtra = getIntent().getIntExtra("mode", 0);
		if (modeExtra == 3 || modeExtra == 7) {
			return 0;
		}
		return R.string.L8;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The selected strip scrolls horizontally, one chip per selected contact.
		recyclerView = findViewById(R.id.Ai);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		contactListView = findViewById(R.id.Jc);
		contactListView.setFooterDividersEnabled(true);
		searchEditText = findViewById(R.id.Tk);
		indicatorView = findViewById(R.id.Sk);

		sidebar = findViewById(R.id.J9);
		sidebar.setListView(contactListView);

		// The rooms tab exists only when need_room is true; otherwise view M9 is hidden and no
		// room listener is set.
		if (getIntent().getBooleanExtra("need_room", false)) {
			friendTab = findViewById(R.id.K9);
			roomTab = findViewById(R.id.L9);

			// The two tabs swap visibility between views I9 and Y7 and the room list H9, and swap
			// their text colours.
			friendTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.I9).setVisibility(View.VISIBLE);
					findViewById(R.id.Y7).setVisibility(View.VISIBLE);
					findViewById(R.id.H9).setVisibility(View.GONE);

					friendTab.setTextColor(getResources().getColor(R.color.M));
					roomTab.setTextColor(getResources().getColor(R.color.h));
				}
			});

			roomTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.I9).setVisibility(View.GONE);
					findViewById(R.id.Y7).setVisibility(View.GONE);
					findViewById(R.id.H9).setVisibility(View.VISIBLE);

					friendTab.setTextColor(getResources().getColor(R.color.h));
					roomTab.setTextColor(getResources().getColor(R.color.M));
				}
			});

			roomListView = findViewById(R.id.H9);
			roomAdapter = new ImFriChooseRoomAdapter(ManagerConversation.getInstance().getAllRoomConversations(), true);
			roomListView.setAdapter(roomAdapter);

			roomAdapter.setOnRoomCheckListener(new ImFriChooseRoomAdapter.OnRoomCheckListener() {
				@Override
				public void onRoomChecked(RoomConversation room) {
					// A msgStatus of 0 means unchecked and removes the room; any other value adds
					// it.
					if (room.getMsgStatus() == 0) { // 取消选择则移除
						selectedRooms.remove(room);
					} else {
						selectedRooms.add(room);
					}
				}
			});
		} else {
			findViewById(R.id.M9).setVisibility(View.GONE);
		}

		// 获取传入的标识和已选择好友/群组列表
		Bundle extras = getIntent().getExtras();
		// Extras drive every branch below; without extras the default branch shows the friend
		// list.
		if (extras != null) {
			mode = extras.getInt("mode", 0);
			// selectType defaults to 1 when the troop function is closed and to 0 otherwise; it is
			// passed to getAllContacts in modes 3 and 4.
			selectType = extras.getInt("selectType", ChatConfig.CLOSE_TROOP_FUNCTION ? 1 : 0);
			troopCircleOpened = extras.getInt("troop_circle_opened", 0);
			if (mode == 1) {
				setTitle(R.string.h7);
				contacts.addAll(ManagerContact.getInstance().getFriendList());
				Collections.sort(contacts, new Comparator<BaseContact>() {
					@Override
					public int compare(BaseContact first, BaseContact second) {
						return first.gainHeader().compareTo(second.gainHeader());
					}
				});

				// Preselected ids get temp flag 2, which differs from the flag 1 that the check
				// callback treats as a fresh check; they are not added to selectedContacts. Each
				// id stops at its first match.
				selectedFriendIds = extras.getLongArray("friends");
				if (contacts != null && selectedFriendIds != null && selectedFriendIds.length > 0) {
					for (int i = 0; i < selectedFriendIds.length; i++) {
						for (int j = 0; j < contacts.size(); j++) {
							if (selectedFriendIds[i] == ((BaseContact) contacts.get(j)).gainId()) {
								((BaseContact) contacts.get(j)).allotTempFlag(2);
								break;
							}
						}
					}
				}
			} else if (mode == 2) {
				setTitle(R.string.i7);
				long troopId = extras.getLong("troopId", 0);

				ArrayList<Contact> troopMembers = ManagerContact.getInstance().loadOneTroopMember(troopId);
				if (troopMembers != null) {
					contacts.addAll(troopMembers);

					Collections.sort(contacts, new Comparator<BaseContact>() {
						@Override
						public int compare(BaseContact first, BaseContact second) {
							return first.gainHeader().compareTo(second.gainHeader());
						}
					});
				}

				// Marked like mode 1, but each match also counts toward the cap of 5: with 3
				// preselected, only 2 more checks are allowed.
				selectedFriendIds = extras.getLongArray("friends");
				if (contacts != null && selectedFriendIds != null && selectedFriendIds.length > 0) {
					for (int i = 0; i < selectedFriendIds.length; i++) {
						for (int j = 0; j < contacts.size(); j++) {
							if (selectedFriendIds[i] == ((BaseContact) contacts.get(j)).gainId()) {
								((BaseContact) contacts.get(j)).allotTempFlag(2);
								selectedCount++;
								break;
							}
						}
					}
				}
			} else if (mode == 3 || mode == 4) {
				setTitle(ChatConfig.CLOSE_TROOP_FUNCTION ? R.string.h7 : R.string.j7);

				if (getIntent().getIntExtra("type", 0) == 15) {
					setTitle(R.string.nl);
				}

				if (mode == 3) {
					contactListView.setOnItemClickListener(new ContactClickListener(this));
				}
			} else if (mode == 5) {
				if (extras.getInt("newTroop", 0) == 1) {
					setTitle(R.string.Ig);
				} else {
					setTitle(R.string.s8);
				}

				contacts.addAll(ManagerContact.getInstance().getFriendList());
				Collections.sort(contacts, new Comparator<BaseContact>() {
					@Override
					public int compare(BaseContact first, BaseContact second) {
						return first.gainHeader().compareTo(second.gainHeader());
					}
				});
			} else if (mode == 6) {
				setTitle(R.string.t1);
				long troopId = extras.getLong("troopId", 0);

				ArrayList<Contact> troopMembers = ManagerContact.getInstance().loadOneTroopMember(troopId);
				if (troopMembers != null) {
					contacts.addAll(troopMembers);

					Collections.sort(contacts, new Comparator<BaseContact>() {
						@Override
						public int compare(BaseContact first, BaseContact second) {
							return first.gainHeader().compareTo(second.gainHeader());
						}
					});
				}

				// The current user is dropped from the troop members so they cannot pick
				// themselves; only the first match is removed.
				for (int i = 0; i < contacts.size(); i++) {
					if (SessionManager.getInstance().getUserId() == ((BaseContact) contacts.get(i)).gainId()) {
						contacts.remove(i);
						break;
					}
				}

				// Unlike mode 2, marked ids here do not add to selectedCount, so the max_member
				// cap counts only new checks.
				selectedFriendIds = extras.getLongArray("friends");
				if (contacts != null && selectedFriendIds != null && selectedFriendIds.length > 0) {
					for (int i = 0; i < selectedFriendIds.length; i++) {
						for (int j = 0; j < contacts.size(); j++) {
							if (selectedFriendIds[i] == ((BaseContact) contacts.get(j)).gainId()) {
								((BaseContact) contacts.get(j)).allotTempFlag(2);
								break;
							}
						}
					}
				}
			} else if (mode == 7) {
				// 全部群成员页
				setTitle("全部群成员");
				long troopId = extras.getLong("troopId", 0);

				// Only managers get the long-press removal dialog and the row tap that opens the
				// member's interaction screen with the troop id; other users get no row listeners.
				if (getIntent().getBooleanExtra("isManager", false)) {
					contactListView.setOnItemLongClickListener(new TroopMemberLongClickListener(this, troopId));

					contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							BaseContact mContact = userAdapter.getItem(position);

							long troopId = getIntent().getLongExtra("troopId", 0);

							IntentLauncher.startUserInteract(ImFriChooseActivity.this, mContact.gainId(), 1, troopId);
						}
					});
				}

				ArrayList<Contact> troopMembers = ManagerContact.getInstance().loadOneTroopMember(troopId);
				if (troopMembers != null) {
					contacts.addAll(troopMembers);

					Collections.sort(contacts, new Comparator<BaseContact>() {
						@Override
						public int compare(BaseContact first, BaseContact second) {
							return first.gainHeader().compareTo(second.gainHeader());
						}
					});
				}
			}
		} else {
			// 默认情况
			setTitle(R.string.ll);
			contacts.addAll(ManagerContact.getInstance().getFriendList());
			Collections.sort(contacts, new Comparator<BaseContact>() {
				@Override
				public int compare(BaseContact first, BaseContact second) {
					return first.gainHeader().compareTo(second.gainHeader());
				}
			});
		}

		// Set up adapters
		setupAdapters();
	}

	/**
	 * Turns the current selection into the mode's result, and does nothing when no contact and no
	 * room is selected. Modes 0 and 5 create a troop from two or more contacts, and mode 0 opens a
	 * chat for exactly one contact. Modes 1, 2 and 6 return ids through setResult with codes 11
	 * and 13. Mode 4 either sends a link message or returns friend and room ids with code 101.
	 */
	@Override
	protected void onTitleBarMenuClicked(int menuId) {
		super.onTitleBarMenuClicked(menuId);

		if (!selectedContacts.isEmpty() || !selectedRooms.isEmpty()) {
			if (mode == 0 || mode == 5) {
				int count = selectedContacts.size();

				// Mode 5 needs at least two contacts, so the single-contact chat branch below is
				// reached only in mode 0.
				if (mode == 5 && count < 2) {
					UiUtils.showToast(R.string.Y6);
					return;
				}

				// The troop name joins the nicknames of the first four selected contacts with
				// commas and skips null nicknames after the first. With six selected, A to F, it
				// is "A,B,C,D", then it is cut to MAX_TROOP_NAME_NUM characters. Every selected id
				// still goes into the request.
				if (count >= 2) {
					String name = ((Contact) selectedContacts.get(0)).getNickname();
					if (count > 4)
						count = 4;
					for (int i = 1; i < count; i++) {
						if (((Contact) selectedContacts.get(i)).getNickname() != null) {
							name += "," + ((Contact) selectedContacts.get(i)).getNickname();
						}
					}

					if (StringUtils.isNotEmpty(name) && name.length() > ChatConfig.MAX_TROOP_NAME_NUM) {
						try {
							name = name.substring(0, ChatConfig.MAX_TROOP_NAME_NUM);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					ArrayList<Long> friends = new ArrayList<>();
					for (int i = 0; i < selectedContacts.size(); i++) {
						friends.add(((BaseContact) selectedContacts.get(i)).gainId());
					}

					final SlothGet get = new SlothGet();
					CreateNewTroopSend body = new CreateNewTroopSend();
					body.setTroop_name(name);
					body.setTroop_type(2);
					body.setFriends(friends);
					get.setBody(body);

					SlothChatManager.getInstance().sendSlothGet(get, new IGetCallBack.Stub() {
						@Override
						public void onSyncGetMsgRecv(SlothGet recv) {
							Logger.log("sloth, 创建群返回成功了！快去开启会话吧！");

							// A non-zero error finishes the chooser with a failure toast. When the
							// troop is known locally, mode 5 creates its conversation on the main
							// thread if it is missing and shows a toast. Mode 0 reuses or creates
							// the conversation and opens ImChatActivity. Both then finish; when
							// getOneTroop returns null, the chooser stays open.
							if (recv != null && recv.getBody() != null) {
								try {
									final CreateNewTroopRecv createResult = (CreateNewTroopRecv) recv.getBody();
									Logger.log("sloth, " + createResult + "---" + createResult.getError() + "---" + createResult.getTroop_name() + "---" + createResult.getTroop_id());

									if (createResult.getError() != 0) {
										finish();
										UiUtils.showToast(R.string.ad);
										return;
									}

									final Troop troop = ManagerContact.getInstance().getOneTroop(createResult.getTroop_id());
									if (troop != null) {
										if (mode == 5) {
											UiUtils.runOnMain(new Runnable() {
												@Override
												public void run() {
													// The broadcast is sent only when a new conversation
													// is created, not for an existing one.
													if (!ManagerConversation.getInstance().conversations.containsKey(createResult.getTroop_id())) {
														ManagerConversation.getInstance().createNewConversation(troop);
														sendBroadcast(createResult.gainBroadCastIntent());
													}

													UiUtils.showToast(R.string.o9);
												}
											});
										} else {
											Intent it = new Intent(ImFriChooseActivity.this, ImChatActivity.class);
											Conversation conversation = null;
											if (ManagerConversation.getInstance().conversations.containsKey(createResult.getTroop_id())) {
												conversation = ManagerConversation.getInstance().conversations.get(createResult.getTroop_id());
											} else {
												conversation = ManagerConversation.getInstance().createNewConversation(troop);
												sendBroadcast(createResult.gainBroadCastIntent());
											}

											it.putExtra("receiverId", conversation.getConversationId());

											startActivity(it);
										}

										finish();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									finish();
									UiUtils.showToast(R.string.ad);
								}
							}
						}

						@Override
						public void onSyncGetMsgSendFailed(int error) {
							UiUtils.showToast(R.string.Dc);
						}
					});

				} else if (count == 1) {

					// Reuses the conversation keyed by the contact id if present, otherwise
					// creates one and broadcasts it. The cast to Contact throws for other contact
					// kinds, and the catch turns that into a toast.
					try {
						BaseContact mContact = (BaseContact) selectedContacts.get(0);

						if (mContact != null) {
							Intent it = new Intent(this, ImChatActivity.class);
							Conversation conversation = null;
							if (ManagerConversation.getInstance().conversations.containsKey(mContact.gainId())) {
								conversation = ManagerConversation.getInstance().conversations.get(mContact.gainId());
							} else {
								// 创建新的 chatModel
								conversation = ManagerConversation.getInstance().createNewConversation((Contact) mContact);
								sendBroadcast(mContact.gainBroadCastIntent());
							}


							it.putExtra("receiverId", conversation.getConversationId());

							startActivity(it);

							finish();
						}
					} catch (Exception ex) {
						ex.printStackTrace();

						UiUtils.showToast(R.string.ad);
					}
				}
			} else if (mode == 1) {
				int count = selectedContacts.size();
				// Mode 1 returns result 11 with the selected ids under "friends", in
				// selectedContacts order.
				long friendIds[] = new long[count];

				for (int i = 0; i < count; i++) {
					friendIds[i] = ((BaseContact) selectedContacts.get(i)).gainId();
				}

				Bundle sharedBundle = new Bundle();
				sharedBundle.putLongArray("friends", friendIds);

				Intent returnIntent = new Intent();
				returnIntent.putExtras(sharedBundle);

				setResult(11, returnIntent);

				finish();
			} else if (mode == 2 || mode == 6) {
				// Modes 2 and 6 return result 13 with ids and names at matching indexes.
				int count = selectedContacts.size();
				long friendIds[] = new long[count];
				String nicks[] = new String[count];

				for (int i = 0; i < count; i++) {
					friendIds[i] = ((BaseContact) selectedContacts.get(i)).gainId();
					nicks[i] = ((BaseContact) selectedContacts.get(i)).gainName();
				}

				Bundle sharedBundle = new Bundle();
				sharedBundle.putLongArray("friends", friendIds);
				sharedBundle.putStringArray("friend_names", nicks);

				Intent returnIntent = new Intent();
				returnIntent.putExtras(sharedBundle);

				setResult(13, returnIntent);

				finish();
			} else if (mode == 4) {
				Intent intent = getIntent();

				int type = intent.getIntExtra("type", 0);

				// Types 5 to 8 send the link message straight to all selected friends; selected
				// rooms are not included on this path.
				if (type == 5 || type == 6 || type == 7 || type == 8) {
					String title = intent.getStringExtra("title");
					String linkContent = intent.getStringExtra("description");
					String linkUrl = intent.getStringExtra("linkUrl");
					String imgUrl = intent.getStringExtra("imgUrl");
					long extraId = intent.getLongExtra("extraId", 0);

					int count = selectedContacts.size();
					long friendIds[] = new long[count];

					for (int i = 0; i < count; i++) {
						friendIds[i] = ((BaseContact) selectedContacts.get(i)).gainId();
					}

					ImUtils.sendLinkMessage(friendIds, title, linkContent, linkUrl, imgUrl, type, extraId);

					finish();
				} else {
					int friendCount = selectedContacts.size();
					int roomCount = selectedRooms.size();

					// Friend ids come first, then room conversation ids: 2 friends and 1 room give
					// [friend0, friend1, room0].
					int convAndFriendCount = friendCount + roomCount;
					long convAndFriendIds[] = new long[convAndFriendCount];

					for (int i = 0; i < convAndFriendCount; i++) {
						if (i < friendCount) {
							convAndFriendIds[i] = ((BaseContact) selectedContacts.get(i)).gainId();
						} else {
							convAndFriendIds[i] = ((RoomConversation) selectedRooms.get(i - friendCount)).getConversationId();
						}
					}

					// The incoming extras are returned as well, with "friends" replaced by the
					// combined array.
					Bundle safeBundle = null;

					if (getIntent() != null) {
						safeBundle = getIntent().getExtras();
					}

					if (safeBundle == null) {
						safeBundle = new Bundle();
					}

					safeBundle.putLongArray("friends", convAndFriendIds);

					Intent returnIntent = new Intent();
					returnIntent.putExtras(safeBundle);

					setResult(101, returnIntent);
					finish();
				}
			}
		}
	}

	/**
	 * Rebuilds filteredContacts from contacts and hands it to the adapter. An empty query restores
	 * every contact.
	 */
	public void filterContacts(String query) {
		filteredContacts.clear();

		if (StringUtils.isEmpty(query)) {
			filteredContacts.addAll(contacts);
		} else {
			for (Object o : contacts) {
				BaseContact contact = (BaseContact) o;
				String name = contact.gainName();
				String header = contact.gainHeader();
				String headerLower = null;
				if (header != null) {
					try {
						headerLower = header.toLowerCase();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// 根据姓名或首字母进行筛选
				if ((name != null && name.contains(query)) || (header != null && query.contains(header)) || (headerLower != null && query.contains(headerLower))) {
					filteredContacts.add(contact);
				}
			}
		}

		// The filtered list is re-sorted by header, the same order used for contacts.
		Collections.sort(filteredContacts, new Comparator<BaseContact>() {
			@Override
			public int compare(BaseContact first, BaseContact second) {
				return first.gainHeader().compareTo(second.gainHeader());
			}
		});

		// 更新 ImFriChooseUserAdapter
		userAdapter.setContacts(filteredContacts);
	}

	/**
	 * Flags are reset after super.finish, so the marks of 1 and 2 set during selection do not stay
	 * on the contact objects.
	 */
	@Override
	public void finish() {
		super.finish();
		clearTempFlags();
	}

	private void clearTempFlags() {
		if (contacts != null) {
			int contactSize = contacts.size();

			for (int i = 0; i < contactSize; i++) {
				((BaseContact) contacts.get(i)).allotTempFlag(0);
			}
		}

		if (troops != null) {
			int troopSize = troops.size();

			for (int i = 0; i < troopSize; i++) {
				((Troop) troops.get(i)).allotTempFlag(0);
			}
		}
	}
}

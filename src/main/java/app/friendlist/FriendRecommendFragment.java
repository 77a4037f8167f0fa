/*
 * Shows the incoming friend and group join requests and sends the user's accept or refuse answers
 * to the chat server. The adapter is built once in onCreate and pages through requests using the
 * last row's update time as the cursor. A receiver registered in onCreate and removed in onDestroy
 * reloads the list when requests or contacts change. Each answer goes out as a SlothGet. Its reply
 * callback posts the row's new state to the UI thread, then saves it on imDbOperaThreadPool.
 * Accepting a private request takes two steps: the item is parked in pendingRecommend, a group
 * chooser opens, and respondToPendingRequest sends the answer.
 */
package app.friendlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elnovio.customview.WebImageView;
import com.elnovio.im.activity.ImChooseGroupActivity;
import com.elnovio.im.adapter.ImAddFriendAdapter;
import com.elnovio.im.chat.IGetCallBack;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothGet;
import com.elnovio.im.chat.recvbodys.get.AgreeAddFriRecv;
import com.elnovio.im.chat.recvbodys.get.AgreeUserToTroopRecv;
import com.elnovio.im.chat.recvbodys.get.RefuseAddFriResultRecv;
import com.elnovio.im.chat.recvbodys.get.RefuseToTroopRecv;
import com.elnovio.im.chat.sendbodys.get.AgreeAddFriSend;
import com.elnovio.im.chat.sendbodys.get.AgreeUserToTroopSend;
import com.elnovio.im.chat.sendbodys.get.RefuseAddFriSend;
import com.elnovio.im.chat.sendbodys.get.RefuseToTroopSend;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.FriendRecommend;
import com.elnovio.lover.R;

import app.dialog.ClickDelegate;

import sheet.ActionSheet;

import app.util.IntentLauncher;
import util.UiUtils;

/**
 * 展示好友请求列表的 fragment
 */
public class FriendRecommendFragment extends Fragment {

	/**
	 * Created in onCreate, not onCreateView, so it outlives the view and is simply reattached when
	 * the view is rebuilt. Every state change below ends with notifyDataSetChanged on it.
	 */
	private ImAddFriendAdapter adapter;
	private ListView listView;
	/**
	 * Registered on the hosting activity rather than the fragment, so it is unregistered through
	 * getActivity() too; the two calls must stay paired across onCreate and onDestroy.
	 */
	private RecommendReceiver receiver;
	private View rootView;

	/** 长按的弹出菜单 */
	private ActionSheet contextMenu;
	/** ActionSheet 辅助类 */
	private ClickDelegate contextMenuHelper;

	/**
	 * Private request waiting for the group chooser result. Only the accept button sets it and
	 * only respondToPendingRequest reads it; while it is null, sendFriendResponse does nothing.
	 */
	private FriendRecommend pendingRecommend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ImAddFriendAdapter(1);
		// One listener serves both the row buttons and the avatar. The view's class picks the
		// branch: a Button is handled by its id, a WebImageView opens a profile. A null info
		// ignores the click.
		adapter.setOnRecommendClickListener(new ImAddFriendAdapter.OnRecommendClickListener() {

			@Override
			public void onRecommendClick(int postion, View v, FriendRecommend info) {

				if (v instanceof Button) {
					Button b = (Button) v;
					if (info != null) {
						switch (b.getId()) {
						case R.id.Fa:// 同意
							// A nonzero getIsTroop() marks a group request, which is answered at
							// once. A private accept also needs a friend group, so it goes through
							// the chooser instead.
							if (info.getIsTroop() != 0) {
								// 群请求
								respondToTroopRequest(info, true);
							} else {
								// When canAddFriend() returns false, nothing happens here: no
								// chooser and no message.
								if (ManagerContact.canAddFriend()) {
									pendingRecommend = info;
									Intent intent = new Intent(
											getActivity(),
											ImChooseGroupActivity.class);
									intent.putExtra("mode", 1);
									intent.putExtra("type", 2);
									// Started from the activity with request code 99, so the
									// result reaches the activity, not this fragment. The answer
									// is only sent once respondToPendingRequest is called with the
									// chosen group id.
									getActivity().startActivityForResult(intent, 99);
								}
							}
							break;
						case R.id.Ia:// 拒绝
							// Refusing a private request needs no friend group, so 0 is passed as
							// the group id.
							if (info.getIsTroop() == 0) {
								// 私人请求
								sendFriendResponse(info, false, 0l);
							} else {
								// 拒绝群请求
								respondToTroopRequest(info, false);
							}
							break;

						default:
							break;
						}
					}
				} else if (v instanceof WebImageView) {
					if (info != null) {
						// Only private requests open the profile page from the avatar; avatar taps
						// on group requests do nothing.
						if (info.getIsTroop() == 0) {
							IntentLauncher.startHostFlutter(getActivity(),
									info.getUserId(), info.getDisplayName(),
									info.getHeadicon());
						}
					}
				}

			}
		});
		// Registered in onCreate, so broadcasts still arrive between onDestroyView and onDestroy;
		// the reload they trigger touches only the adapter, not the views.
		registerFriendReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.U3, container, false);
		listView = (ListView) rootView.findViewById(R.id.z);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging trigger: it fires once scrolling stops with the last row visible. For an
				// empty list getLastVisiblePosition() is -1 and getCount() - 1 is also -1, so the
				// condition holds and the branch below requests the first page from cursor 0.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& listView.getLastVisiblePosition() == (listView
								.getCount() - 1)) {
					if (listView.getCount() == 0) {// 列表中个数为0
						adapter.loadRecommends(0, false);
						return;
					}
					// A failed cast or lookup is printed, and that scroll simply loads nothing.
					try {
						FriendRecommend newS = (FriendRecommend) listView
								.getItemAtPosition(listView.getCount() - 1);
						if (newS != null) {
							// The last row's update time is passed as the cursor rather than a
							// page number, so the next page always follows from the data actually
							// shown.
							adapter.loadRecommends(newS.getUpdateTime(), false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row taps open a user page for private requests and a group page for group
				// requests. An id of 0 or below means there is no target, and the tap is ignored.
				FriendRecommend item = adapter.getItem(arg2);
				if (item != null) {
					if (item.getIsTroop() == 0) {
						if (item.getUserId() > 0) {
							// The last argument is the signed-in user's own id, taken from
							// SlothChat.
							IntentLauncher.startUserInteract(getActivity(),
									item.getUserId(), 0, SlothChat.getInstance().getUserId());
						}
					} else {
						if (item.getTroopId() > 0) {
							IntentLauncher.startTroopInfo(getActivity(),
									item.getTroopId());
						}
					}
				}
			}
		});

		// 设置长按事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// Returning true even for a missing item consumes the long press, so no item click
				// follows it.
				Object item = adapter.getItem(pos);
				if (item == null) {
					return true;
				}
				// The sheet and its delegate are created on the first long press and then reused
				// for later ones.
				if (contextMenu == null) {
					contextMenu = new ActionSheet();
				}
				if (contextMenuHelper == null) {
					contextMenuHelper = new ClickDelegate();
					contextMenuHelper
							.setDelegate(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Reads the position stored by setId, so the shared handler
									// acts on the row long-pressed most recently.
									int position = contextMenuHelper.getId();

									// The item is fetched again by position when the menu option
									// is tapped; if the list has changed since the long press, a
									// null result skips the delete.
									FriendRecommend item = adapter
											.getItem(position);
									if (item != null) {
										// The tapped view's tag is passed as the type.
										// deleteRecommend acts only on 0.
										deleteRecommend(item, (Integer) v.getTag());
									}

									if (contextMenu != null) {
										contextMenu.dismiss();
									}
								}
							});
				}
				// Must run before show, because the delegate, created once, learns the row only
				// through this id.
				contextMenuHelper.setId(pos);
				// A single option, so the sheet offers only the delete action.
				String[] items = new String[] { getString(R.string.gg) };
				contextMenu
						.show(items, getActivity(), rootView, contextMenuHelper);
				return true;
			}
		});
		// Each new view starts again from cursor 0 with the flag false, the same call the scroll
		// listener makes for an empty list.
		adapter.loadRecommends(0, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterFriendReceiver();
	}

	/**
	 * Sends accept or refuse for a private request and turns the server's error code into a row
	 * state. groupId is used only on accept, as the friend group the requester joins. The reply
	 * comes back in onSyncGetMsgRecv; a reply without a body shows the generic error toast. State
	 * changes are posted to the UI thread first and saved afterwards on imDbOperaThreadPool, so
	 * the list updates before the database write finishes.
	 */
	private void sendFriendResponse(final FriendRecommend info,
			boolean isAgree, long groupId) {
		// 处理服务器消息
		if (info != null) {
			if (isAgree) {// 同意
				AgreeAddFriSend body = new AgreeAddFriSend();
				// 对方的加好友id
				body.setSend_request_user_id(info.getUserId());
				// 加为好友后我的分组id
				body.setAdd_to_friend_group_id(groupId);
				SlothGet get = new SlothGet(body);
				SlothChatManager.getInstance().sendSlothGet(get,
						new IGetCallBack.Stub() {
							@Override
							public void onSyncGetMsgSendFailed(int errmsg) {

							}

							@Override
							public void onSyncGetMsgRecv(SlothGet arg0) {
								if (arg0 != null && arg0.getBody() != null) {
									try {
										AgreeAddFriRecv recvBody = (AgreeAddFriRecv) arg0
												.getBody();
										if (recvBody != null) {
											int error = recvBody.getError();
											// Codes 0 and 108 both count as accepted: the row
											// moves to state 6 and the friend is added locally.
											// Any other code shows X6, moves the row to state 8
											// and deletes the stored request.
											if (error == 0 || error == 108) {
												UiUtils.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														info.setState(6);
														adapter.notifyDataSetChanged();
														// These steps run in order inside one pool task:
														// save the request, read the requester's contact,
														// add it to the contact cache, broadcast 9016 for
														// that user, then load their conversation. So the
														// contact is cached before the broadcast goes out.
														SlothChat.getInstance().imDbOperaThreadPool
																.submit(new Runnable() {

																	@Override
																	public void run() {
																		ImDbOpera
																				.getInstance()
																				.updateRecommendFri(info);
																		Contact contact = ImDbOpera
																				.getInstance()
																				.getContact(
																						info.getUserId());
																		ManagerContact
																				.getInstance()
																				.addFriend(
																						contact);
																		ManagerContact
																				.getInstance()
																				.sendContactBroadCast(
																						info.getUserId(),
																						9016);
																		ManagerConversation
																				.getInstance()
																				.loadNewConversationFromDb(
																						info.getUserId());
																	}
																});
													}
												});
											} else {
												UiUtils.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(
																UiUtils.getContext(),
																UiUtils.getString(R.string.X6),
																Toast.LENGTH_LONG)
																.show();
														info.setState(8);
														adapter.notifyDataSetChanged();
														SlothChat
																.getInstance().imDbOperaThreadPool
																.submit(new Runnable() {
																	@Override
																	public void run() {
																		ImDbOpera
																				.getInstance()
																				.deleteFriendRecommend(info);
																	}
																});

													}
												});
											}

										}
									} catch (Exception e) {
										// Any exception while handling the reply also ends in the
										// generic toast. The return below keeps it from showing a
										// second time.
										e.printStackTrace();
										showErrorToast();
									}
									return;
								}
								// A missing reply or body ends here with the generic error toast.
								showErrorToast();
								return;
							}
						});
			} else {// 拒绝
				RefuseAddFriSend body = new RefuseAddFriSend(info.getUserId());
				SlothGet get = new SlothGet(body);
				SlothChatManager.getInstance().sendSlothGet(get,
						new IGetCallBack.Stub() {
							@Override
							public void onSyncGetMsgSendFailed(int errmsg) {

							}

							@Override
							public void onSyncGetMsgRecv(SlothGet arg0) {
								if (arg0 != null && arg0.getBody() != null) {
									try {
										RefuseAddFriResultRecv recvBody = (RefuseAddFriResultRecv) arg0
												.getBody();
										if (recvBody != null) {
											int error = recvBody.getError();
											// Refuse outcomes: 0, 101, 110 and 118 set state 7.
											// Code 108 shows J6 and sets state 6. Any other code
											// shows the generic error and sets state 8. Unlike the
											// accept path, every refuse outcome keeps the stored
											// request and only updates it.
											if (error == 0 || error == 101) {
												UiUtils.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														info.setState(7);
														adapter.notifyDataSetChanged();
														SlothChat
																.getInstance().imDbOperaThreadPool
																.submit(new Runnable() {
																	@Override
																	public void run() {
																		ImDbOpera
																				.getInstance()
																				.updateRecommendFri(info);
																	}
																});
													}
												});
											} else if (error == 108) {
												UiUtils.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Toast.makeText(
																UiUtils.getContext(),
																UiUtils.getString(R.string.J6),
																Toast.LENGTH_LONG)
																.show();
														info.setState(6);
														adapter.notifyDataSetChanged();
														SlothChat
																.getInstance().imDbOperaThreadPool
																.submit(new Runnable() {
																	@Override
																	public void run() {
																		ImDbOpera
																				.getInstance()
																				.updateRecommendFri(info);
																	}
																});
													}
												});

											} else if (error == 110
													|| error == 118) {
												UiUtils.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														info.setState(7);
														adapter.notifyDataSetChanged();
														SlothChat
																.getInstance().imDbOperaThreadPool
																.submit(new Runnable() {
																	@Override
																	public void run() {
																		ImDbOpera
																				.getInstance()
																				.updateRecommendFri(info);
																	}
																});
													}
												});

											} else {
												UiUtils.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(
																UiUtils.getContext(),
																UiUtils.getString(R.string.ad),
																Toast.LENGTH_LONG)
																.show();
														info.setState(8);
														adapter.notifyDataSetChanged();
														SlothChat
																.getInstance().imDbOperaThreadPool
																.submit(new Runnable() {
																	@Override
																	public void run() {
																		ImDbOpera
																				.getInstance()
																				.updateRecommendFri(info);
																	}
																});
													}
												});
											}
										}
									} catch (Exception e) {
										// On this path an exception is only printed; no toast is
										// shown.
										e.printStackTrace();
									}
									return;
								}
								showErrorToast();
								return;
							}
						});
			}
		}
	}

	/**
	 * Posts the generic error toast to the UI thread, so the reply callbacks can call it from
	 * whatever thread they run on.
	 */
	private void showErrorToast() {
		UiUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UiUtils.getContext(), UiUtils.getString(R.string.ad),
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/*
	 * 收广播
	 */
	private void registerFriendReceiver() {
		// Listens for two actions taken from SlothChat: the recommend action and the
		// contact-update action. RECEIVER_NOT_EXPORTED stops other apps from delivering them, and
		// the priority only matters for ordered broadcasts.
		receiver = new RecommendReceiver();
		IntentFilter filter = new IntentFilter(SlothChat.getInstance()
				.getImRecommendFriendBroAction());
		filter.addAction(SlothChat.getInstance().getContactUpdateBroAction());
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		getActivity().registerReceiver(receiver, filter,
				Context.RECEIVER_NOT_EXPORTED);
	}

	private class RecommendReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					// The recommend action always reloads. The contact-update action reloads only
					// for types 8003, 8007 and 8009; a missing type extra reads as 0 and is
					// ignored.
					if (SlothChat.getInstance().getImRecommendFriendBroAction()
							.equals(intent.getAction())) {
						reloadRecommendations();
					} else {
						int type = intent.getIntExtra("type", 0);
						intent.getLongExtra("id", 0);
						if (type > 0) {
							switch (type) {
							case 8003:
							case 8007:
							case 8009:
								reloadRecommendations();
								break;
							}
						}
					}
				} catch (Exception e) {
					// A failure while handling one broadcast is printed and does not stop later
					// ones from being received.
					e.printStackTrace();
				}
			}
		}
	}

	private void unregisterFriendReceiver() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * Reloads from cursor 0 with the second flag true, while the first-page and paging loads pass
	 * false. With no adapter it returns without doing anything.
	 */
	private void reloadRecommendations() {
		if (adapter != null) {
			adapter.loadRecommends(0, true);
		}
	}

	/**
	 * Accepts or refuses a group join request, sending the group id and the requester id, plus the
	 * group name when refusing. On accept, codes 0 and 309 give state 6, 313 gives 9 and any other
	 * code gives 8. On refuse, 0 gives 7, 309 gives 10, 313 gives 9 and any other code gives 8.
	 * The row updates first, then updateFriendRecommend saves it on the pool.
	 */
	private void respondToTroopRequest(final FriendRecommend info,
			boolean isAgree) {
		if (isAgree) {
			AgreeUserToTroopSend body = new AgreeUserToTroopSend();
			body.setTroop_id(info.getTroopId());
			body.setRequester_user_id(info.getUserId());
			SlothGet get = new SlothGet(body);
			SlothChatManager.getInstance().sendSlothGet(get,
					new IGetCallBack.Stub() {
						@Override
						public void onSyncGetMsgSendFailed(int errmsg) {

						}

						@Override
						public void onSyncGetMsgRecv(SlothGet arg0) {
							if (arg0 != null && arg0.getBody() != null) {
								AgreeUserToTroopRecv recvBody = (AgreeUserToTroopRecv) arg0
										.getBody();
								if (recvBody != null) {
									int error = recvBody.getError();
									switch (error) {
									case 0:
									case 309:
										UiUtils.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												info.setState(6);
												adapter.notifyDataSetChanged();
												SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
													@Override
													public void run() {
														ImDbOpera.getInstance().updateFriendRecommend(info);
														// The group's cache entry is refreshed before the
														// contact-update broadcast, so anything reacting to
														// the broadcast reads the refreshed entry.
														ManagerContact.getInstance().updateOneTroopCache(info.getTroopId());
														getActivity().sendBroadcast(ManagerContact.getInstance()
																.gainContactupdateBroad(info.getTroopId()));
													}
												});
											}
										});
										break;
									case 313:
										UiUtils.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												info.setState(9);
												adapter.notifyDataSetChanged();
												SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
													@Override
													public void run() {
														ImDbOpera.getInstance().updateFriendRecommend(info);
													}
												});

											}
										});
										break;
									default:
										UiUtils.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												info.setState(8);
												adapter.notifyDataSetChanged();
												SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
													@Override
													public void run() {
														ImDbOpera.getInstance().updateFriendRecommend(info);
													}
												});
											}
										});
										break;
									}
								}
							}
						}
					});
		} else {
			RefuseToTroopSend body = new RefuseToTroopSend();
			body.setTroop_id(info.getTroopId());
			body.setRequester_user_id(info.getUserId());
			body.setTroop_name(info.getTroopName());
			SlothGet get = new SlothGet(body);
			SlothChatManager.getInstance().sendSlothGet(get,
					new IGetCallBack.Stub() {
						@Override
						public void onSyncGetMsgSendFailed(int errmsg) {

						}

						@Override
						public void onSyncGetMsgRecv(SlothGet arg0) {
							if (arg0 != null && arg0.getBody() != null) {
								RefuseToTroopRecv recvBody = (RefuseToTroopRecv) arg0
										.getBody();
								if (recvBody != null) {
									int error = recvBody.getError();
									switch (error) {
									case 0:
										UiUtils.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												info.setState(7);
												adapter.notifyDataSetChanged();
												SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
													@Override
													public void run() {
														ImDbOpera.getInstance().updateFriendRecommend(info);
													}
												});
											}
										});
										break;
									case 309:
										UiUtils.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												info.setState(10);
												adapter.notifyDataSetChanged();
												SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
													@Override
													public void run() {
														ImDbOpera.getInstance().updateFriendRecommend(info);
													}
												});
											}
										});
										break;
									case 313:
										UiUtils.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												info.setState(9);
												adapter.notifyDataSetChanged();
												SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
													@Override
													public void run() {
														ImDbOpera.getInstance().updateFriendRecommend(info);
													}
												});
											}
										});
										break;
									default:
										UiUtils.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												info.setState(8);
												adapter.notifyDataSetChanged();
												SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
													@Override
													public void run() {
														ImDbOpera.getInstance().updateFriendRecommend(info);
													}
												});
											}
										});
										break;
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Deletes the stored request on the DB pool and only afterwards posts a reload to the UI
	 * thread, so the reloaded list no longer holds it. Any type other than 0 does nothing.
	 */
	private void deleteRecommend(final FriendRecommend info, int type) {
		if (type == 0) {
			SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					ImDbOpera.getInstance().deleteFriendRecommend(info);
					UiUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reloadRecommendations();
						}
					});
				}
			});
		}
	}

	/**
	 * 回应他人的私人好友请求
	 */
	public void respondToPendingRequest(boolean isAgree, long groupId) {
		// Sends the answer for the item the accept button saved; no method in this class calls it.
		// pendingRecommend is not cleared, so calling this again resends for the same item.
		sendFriendResponse(pendingRecommend, isAgree, groupId);
	}
}

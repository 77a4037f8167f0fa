/*
 * Shows the user's friend groups and their contacts in an expandable list, and turns long-press
 * menu choices into server requests that delete a friend, edit a remark, move a friend, or rename,
 * delete and add groups. Both menus share one ActionSheet and use two ClickDelegates that remember
 * which row was pressed; the chosen menu index then selects a branch in handleContactAction or
 * handleGroupAction. Each request is a SlothGet; on a successful reply the local store is updated
 * on imDbOperaThreadPool, and the list is then refreshed, mostly through the hosting
 * ImFriendListActivity. setData refills the same list and map objects that were handed to the
 * adapter in onCreateView rather than replacing them.
 */
package app.friendlist;

import app.chat.anchor.FriendGroupAdapter;

import common.UrlUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elnovio.customview.ImExpandableListView;
import com.elnovio.im.activity.ImChooseGroupActivity;
import com.elnovio.im.activity.ImFriendListActivity;
import com.elnovio.im.chat.BaseContact;
import com.elnovio.im.chat.IGetCallBack;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothGet;
import com.elnovio.im.chat.recvbodys.get.AddGroupRecv;
import com.elnovio.im.chat.recvbodys.get.AlterFriRemarkRecv;
import com.elnovio.im.chat.recvbodys.get.AlterGroupNameRecv;
import com.elnovio.im.chat.recvbodys.get.DeleteFriGroupRecv;
import com.elnovio.im.chat.recvbodys.get.DeleteFriResultRecv;
import com.elnovio.im.chat.sendbodys.get.AddGroupSend;
import com.elnovio.im.chat.sendbodys.get.AlterFriRemarkSend;
import com.elnovio.im.chat.sendbodys.get.AlterGroupNameSend;
import com.elnovio.im.chat.sendbodys.get.DeleteFriGroupSend;
import com.elnovio.im.chat.sendbodys.get.DeleteFriSend;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.FriendGroup;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import app.dialog.ClickDelegate;
import app.dialog.InputDialog;

import sheet.ActionSheet;

import logging.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.util.IntentLauncher;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.DialogHelper;

public class FriendListFragment extends Fragment {
	
	/**
	 * Raw list of FriendGroup objects in display order; setData fills it.
	 */
	private List groups = new ArrayList();
	/**
	 * Maps a group's index in groups (an Integer key) to that group's friend list, so key 0
	 * belongs to the first group.
	 */
	private Hashtable childrenMap = new Hashtable();
	
	private FriendGroupAdapter adapter;
	private ImExpandableListView expandableListView;
	private ActionSheet actionSheet;
	private View rootView;
	/**
	 * Created once on the first contact long-press and reused; its state holds the group position
	 * and its id holds the child position of the latest press.
	 */
	private ClickDelegate contactMenu;
	/**
	 * Created once on the first group long-press and reused; only its state is used, holding the
	 * pressed group position.
	 */
	private ClickDelegate groupMenu;
	/**
	 * position is the menu index from the contact ActionSheet: 0 deletes the friend, 1 edits the
	 * remark, 2 moves the friend to another group.
	 */
	private void handleContactAction(final Contact contact, int position){
		switch (position) {
		case 0: //删除联系人
	           //reserve3 起算7天之内不允许删除
			if(SessionManager.getInstance().getAnchorType()>0 && SessionManager.getInstance().getAnchorGender()!=1){
				// The limit applies only when the anchor type is positive and the anchor gender is
				// not 1, and a reserve3 of 0 skips it; 604800000 ms is 7 × 24 × 3600 × 1000, so a
				// friend added three days ago (259200000 ms) is still blocked.
				if(contact.getReserve3()>0  && (System.currentTimeMillis() - contact.getReserve3()) < 604800000l){
					// Breaking here skips the confirmation dialog, so no request is sent.
					ToastUtils.show(R.string.friend_delete_limited);
					break;
				}
			}
			app.util.DialogHelper.showMessageDialog(this.getActivity(), getString(R.string.delete_friend_confirm), contact.gainDisplayName(), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// A contact without a positive user id gets no request at all.
					if (contact.getUserId() > 0) {
						DeleteFriSend body = new DeleteFriSend();
						body.setFriend_id(contact.getUserId());
						body.setGroup_id(contact.getGroupId());
						SlothGet get = new SlothGet();
						get.setBody(body);
						SlothChatManager.getInstance().sendSlothGet(get, new IGetCallBack.Stub() {
							
							@Override
							public void onSyncGetMsgSendFailed(int msgid) {
							}
							
							@Override
							public void onSyncGetMsgRecv(SlothGet sloth) {
								if (sloth != null) {
									try {
										DeleteFriResultRecv body = (DeleteFriResultRecv)sloth.getBody();
										if (body != null) {
											// Error code 115 is handled the same as success, so
											// the local friend entry is removed in either case.
											if (body.getError() == 0 || body.getError() == 115) {
												//从数据库当中 操作
												SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
													
													@Override
													public void run() {
														// The local removal runs on the database pool first;
														// the list refresh and the contact's broadcast
														// follow on the same pool thread.
														ManagerContact.getInstance().removeFriend(contact.getUserId());
														((ImFriendListActivity)getActivity()).refreshContactList(false);
														((ImFriendListActivity)getActivity()).sendBroadcast(contact.gainBroadCastIntent());
													}
												});
											}else {
												// Any other error code shows a failure toast; a null
												// body shows nothing.
												UiUtils.showToast(R.string.request_failed);
											}
										}
									}catch (Exception e) {
										// A reply body of a different type fails the cast above
										// and lands here.
										e.printStackTrace();
										UiUtils.showToast(R.string.request_failed);
									}
								}
							}
						});
					}
				}
			});
			break;
			 case 1:
				app.util.DialogHelper.showConfirmDialog(this.getActivity(), R.string.edit_remark_title, false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The confirm dialog is expected to be an InputDialog; the cast fails for
						// any other dialog type.
						InputDialog alertDialog=(InputDialog) dialog;
						if(alertDialog.getText()!=null && contact!=null && contact.getUserId()>0){
							String newTroopRemark=UrlUtils.filterText(alertDialog.getText().toString());
							// A null result from filterText means the text was rejected; returning
							// here also skips the dismiss at the end of this listener.
							if(newTroopRemark==null){
								UiUtils.showToast(R.string.remark_invalid);
								return;
							}
							// Remarks longer than 15 by isTooLong's measure are refused before any
							// request.
							if(UrlUtils.isTooLong(newTroopRemark, 15)){
								UiUtils.showToast(R.string.input_too_long);
								return;
							}
							SlothGet get = new SlothGet();
							AlterFriRemarkSend body = new AlterFriRemarkSend();
							body.setFriend_id(contact.getUserId());
							body.setGroup_id(contact.getGroupId());
							body.setFriend_new_remark(newTroopRemark);
							get.setBody(body);
							SlothChatManager.getInstance().sendSlothGet(get, new IGetCallBack.Stub() {
								@Override
								public void onSyncGetMsgSendFailed(int msgid) {
								}
								@Override
								public void onSyncGetMsgRecv(SlothGet sloth) {
									try {
										AlterFriRemarkRecv recv  = (AlterFriRemarkRecv)sloth.getBody();
										// Replies without content or without a positive friend id
										// are ignored silently, with no toast.
										if (recv != null && recv.getContent() != null && recv.getFriendId() > 0) {
											if (recv.getError() == 0) {
												// The remark echoed by the server is stored, not the
												// locally typed text.
												final String remark=recv.getFriendNewRemark();
												SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
													@Override
													public void run() {
														// The in-memory contact is changed first, a
														// conversation-name-change broadcast goes out, and
														// only then is the friend row written to the
														// database.
														contact.setRemark(remark);
														contact.updateRemarkPingYin(remark);
														SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance().gainNewConversationNameChange(contact.getUserId()));
														ImDbOpera.getInstance().updateFriend(contact);
														// The list refresh is posted to the UI thread and
														// skipped if the fragment is no longer attached to
														// an activity.
														UiUtils.post(new Runnable() {
															
															@Override
															public void run() {
																if (getActivity() != null) {
																	((ImFriendListActivity)getActivity()).refreshContactList(false);
																}
															}
														});
														
													}
												});
											}else {
												UiUtils.showToast(R.string.request_failed);
											}
										}
									}catch (Exception e) {
										e.printStackTrace();
										UiUtils.showToast(R.string.request_failed);
									}
								}
							});
						} 
						dialog.dismiss();
					}
				});
				break;
		case 2:
			//移动到其它分组
			((ImFriendListActivity)getActivity()).setSelectedContact(contact);
			Intent intent = new Intent(getActivity(), ImChooseGroupActivity.class);
			intent.putExtra("mode", 1);
			intent.putExtra("type", 3);
			intent.putExtra("groupId", contact.getGroupId());
			// Started from the activity, so the result with request code 99 is delivered to the
			// activity, not to this fragment.
			getActivity().startActivityForResult(intent, 99);
			break;
		}
	}
     
	/**
	 * The guard reads as (group not null and id > 0) or position 2, because && binds tighter than
	 * ||. Rename and delete therefore need a real group, while adding a group (position 2) runs
	 * even for a null group or id 0.
	 */
	public void handleGroupAction(final FriendGroup friendGroup,final int position) {
		if (friendGroup!=null && friendGroup.getGroupId() > 0 || position ==2) {
			
			switch (position) {
			//改分组名
			case 0:
				app.util.DialogHelper.showConfirmDialog(this.getActivity(), R.string.rename_group, false, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								InputDialog alertDialog=(InputDialog) dialog;
								// The group id is checked again inside the click handler before
								// anything is sent.
								if(alertDialog.getText()!=null && friendGroup.getGroupId()>0){
									String newTroopName=UrlUtils.filterText(alertDialog.getText().toString());
									// An empty or rejected name returns silently, leaving the
									// dialog open as far as this listener is concerned.
									if(newTroopName==null || newTroopName.isEmpty()){
										return;
									}
									if(UrlUtils.isTooLong(newTroopName, 15)){
										// The limit 15 is appended to the "too long" text so the
										// user sees the maximum.
										UiUtils.showToastText(getString(R.string.input_too_long)+15);
										return;
									}
									// A false result means the name is already used, so the rename
									// is refused locally.
									if(!ImUtils.checkIsNewTroopName(newTroopName)){
										UiUtils.showToast(R.string.group_name_exists);
										return;
									}
									
									SlothGet get = new SlothGet();
									AlterGroupNameSend body = new AlterGroupNameSend();
									body.setGroup_id(friendGroup.getGroupId());
									body.setGroup_new_name(newTroopName);
									get.setBody(body);
									SlothChatManager.getInstance().sendSlothGet(get, new IGetCallBack.Stub() {
										@Override
										public void onSyncGetMsgSendFailed(int msgid) {
										}
										@Override
										public void onSyncGetMsgRecv(SlothGet sloth) {
											try {
												AlterGroupNameRecv recv  = (AlterGroupNameRecv)sloth.getBody();
												// Replies without content or a positive group id are
												// ignored without a toast.
												if (recv != null && recv.getContent() != null && recv.getGroupId() > 0) {
													if (recv.getError() == 0) {
														final long groupId = recv.getGroupId();
														final String groupNewName = recv.getGroupNewName();
														SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
															@Override
															public void run() {
																// The FriendGroup object from the adapter is renamed
																// in place and persisted; only notifyDataSetChanged
																// follows, with no reload through the activity.
																friendGroup.setGroupName(groupNewName);
																ImDbOpera.getInstance().updateFriendGroup(friendGroup);
																UiUtils.post(new Runnable() {
																	
																	@Override
																	public void run() {
																		adapter.notifyDataSetChanged(); 
																	}
																});
																
															}
														});
													}else {
														UiUtils.showToast(R.string.request_failed);
													}
												}
											}catch (Exception e) {
												e.printStackTrace();
												UiUtils.showToast(R.string.request_failed);
											}
										}
									});
								} 
								dialog.dismiss();
							}
						});
				break;
			case 1:
				DialogHelper.showMessageDialog(getActivity(), getString(R.string.delete_group_confirm), friendGroup.getGroupName(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// A group that still has friends is refused on the client with a toast and
						// no request; the dialog is still dismissed below.
						if (friendGroup.gainFriends()!=null && !friendGroup.gainFriends().isEmpty()) {
							UiUtils.showToast(R.string.group_not_empty);
						} else {
						SlothGet get = new SlothGet();
						DeleteFriGroupSend body = new DeleteFriGroupSend();
						body.setGroup_id(friendGroup.getGroupId());
						get.setBody(body);
						SlothChatManager.getInstance().sendSlothGet(get, new IGetCallBack.Stub() {
							
							@Override
							public void onSyncGetMsgRecv(SlothGet sloth) {
								if (sloth != null && sloth.getBody() != null ) {
									DeleteFriGroupRecv body = null;
									try {
										body = (DeleteFriGroupRecv)sloth.getBody();
									}catch (Exception e) {
										e.printStackTrace();
									}
									if (body != null) {
										// A group-not-found reply is treated like success, so the
										// stale local group is deleted too.
										if (body.getError() == 0 || body.getError() == DeleteFriGroupRecv.MSG_GROUP_NOT_FOUND) {
											SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
												
												@Override
												public void run() {
													//删除数据库当中的分组
													ManagerContact.getInstance().deleFriendGroup(friendGroup);
													// After the database delete, the refresh is posted
													// to the UI thread with true, asking the activity
													// for a full reload.
													UiUtils.post(new Runnable() {
														
														@Override
														public void run() {
															Logger.log("删除分组成功，准备刷新数据!");
															if (getActivity() != null) {
																((ImFriendListActivity)getActivity()).refreshContactList(true);
															}
														}
													});
													
												}
											});
										}
									}else {
										// This else belongs to the body null check, so the toast
										// appears only when the cast failed; other error codes
										// give no feedback.
										UiUtils.showToast(R.string.request_failed);
									}
								}
							}
							
							@Override
							public void onSyncGetMsgSendFailed(int msgid) {
								
							}
							
						});
						}
						arg0.dismiss();
					}
				});
				break;
			case 2:
				// Adding a group does not use friendGroup; the same name checks as renaming apply.
				app.util.DialogHelper.showConfirmDialog(this.getActivity(), R.string.add_group, false, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								InputDialog alertDialog=(InputDialog) dialog;
								if(alertDialog.getText()!=null){
									String newTroopName=UrlUtils.filterText(alertDialog.getText().toString());
									if(newTroopName==null || newTroopName.isEmpty()){
										return;
									}
									if(UrlUtils.isTooLong(newTroopName, 15)){
										UiUtils.showToastText(getString(R.string.input_too_long)+15);
										return;
									}
									if(!ImUtils.checkIsNewTroopName(newTroopName)){
										UiUtils.showToast(R.string.group_name_exists);
										return;
									}
									
									SlothGet get = new SlothGet();
									AddGroupSend body = new AddGroupSend();
									body.setGroup_name(newTroopName);
									get.setBody(body);
									SlothChatManager.getInstance().sendSlothGet(get, new IGetCallBack.Stub() {
										@Override
										public void onSyncGetMsgSendFailed(int msgid) {
										}
										@Override
										public void onSyncGetMsgRecv(SlothGet sloth) {
											try {
												AddGroupRecv recv  = (AddGroupRecv)sloth.getBody();
												if (recv != null && recv.getContent() != null && recv.getGroupId() > 0) {
													if (recv.getError() == 0) {
														final long groupId = recv.getGroupId();
														final String groupNewName = recv.getGroupName();
														//从数据库当中处理
														SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
															@Override
															public void run() {
																// The new group is built from the id and name in the
																// server reply and stored through ManagerContact on
																// the pool thread.
																final FriendGroup group = new FriendGroup();
																group.setGroupId(groupId);
																group.setGroupName(groupNewName);
																ManagerContact.getInstance().addFriendGroup(group);
																UiUtils.post(new Runnable() {
																	
																	@Override
																	public void run() {
																		// On the UI thread the group is appended to the
																		// adapter's group list before the activity reloads.
																		adapter.getGroups().add(group);
																		if (getActivity() != null) {
																			((ImFriendListActivity)getActivity()).refreshContactList(true);
																		}
																	}
																});
																
															}
														});
													}else {
														UiUtils.showToast(R.string.request_failed);
													}
												}
											}catch (Exception e) {
												e.printStackTrace();
												UiUtils.showToast(R.string.request_failed);
											}
										}
									});
								} 
								dialog.dismiss();
							}
						});
				break;
			}
		}
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	      rootView = inflater.inflate(R.layout.friends_layout, container, false);
	     expandableListView = (ImExpandableListView) rootView.findViewById(R.id.epv);
	     // The adapter is built over the fragment's own groups list and childrenMap.
	     adapter=new FriendGroupAdapter(groups, childrenMap, this.getActivity(), expandableListView);
	     adapter.setChildListener(new FriendGroupAdapter.ChildClickListener() {
			
			@Override
			public void onChildLongClick(final int groupPosition, final int childPosition, boolean isLastChild) {
				// Contacts in the first group get no context menu.
				if(groupPosition==0){
					return;
				}
				if(actionSheet==null){
					actionSheet =new ActionSheet();
				}
				if(contactMenu==null){
					contactMenu = new app.dialog.ClickDelegate();
					contactMenu.setDelegate(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The positions are read back from contactMenu at click time, so they
							// reflect the most recent long-press.
							Contact targetContact=(Contact) adapter.getChild(contactMenu.getState(), contactMenu.getId());
							if(targetContact!=null){
								// The view's tag is cast to Integer and used as the
								// handleContactAction index; its cases follow the order of
								// menuItems below.
								handleContactAction(targetContact,  (Integer) v.getTag());
							}
							if(actionSheet!=null){
								actionSheet.dismiss();
							}
						}
					});
				}
				// Positions are stored before the sheet is shown so the shared delegate knows
				// which contact was pressed.
				contactMenu.setId(childPosition);
				contactMenu.setState(groupPosition);
				// Order matters: delete, edit remark and move map to cases 0, 1 and 2.
				String[] menuItems = new String[] {
						getString(R.string.menu_delete_friend),
						getString(R.string.menu_edit_remark),
						getString(R.string.menu_move_friend),
				};
				actionSheet.show(menuItems,FriendListFragment.this.getActivity(),rootView,contactMenu);
			}
			
			@Override
			public void onChildClick(int groupPosition, int childPosition, boolean isLastChild) {
				try {
					BaseContact contact  = adapter.getChild(groupPosition, childPosition);
					if (contact != null) {
						// Type 0 opens a user-interaction screen; every other type opens troop
						// info by the contact's id.
						if (contact.gainType() == 0) {
							IntentLauncher.startUserInteract(getActivity(), contact.gainId(), 0,SlothChat.getInstance().getUserId());
						}else {
							IntentLauncher.startTroopInfo(getActivity(),contact.gainId());
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					UiUtils.showToast(R.string.request_failed);
				}
				
			}
		});
	     
	     adapter.setGroupListener(new FriendGroupAdapter.GroupLongClickListener() {
			
			@Override
			public void onGroupLongClick(int groupPosition, boolean isExpanded) {
				// When the static troopGroupAdded flag is set, the first group has no group menu.
				if(ImFriendListActivity.troopGroupAdded && groupPosition==0){
					return;
				}
				if(actionSheet==null){
					actionSheet =new ActionSheet();
				}
				if(groupMenu==null){
					groupMenu = new app.dialog.ClickDelegate();
					groupMenu.setDelegate(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The group position stored in groupMenu's state selects the group; if
							// it resolves to null, no action runs and the sheet is not dismissed
							// here.
							FriendGroup targetGroup=(FriendGroup) adapter.getGroup(groupMenu.getState());
							if(targetGroup!=null){
								handleGroupAction(targetGroup, (Integer) v.getTag());
								if(actionSheet!=null){
									actionSheet.dismiss();
								}
							}
						}
					});
				}
				groupMenu.setState(groupPosition);
				// Rename, delete and add map to cases 0, 1 and 2 of handleGroupAction.
				final String[] menuItems = new String[] {
						getString(R.string.rename_group),
						getString(R.string.delete_group),
						getString(R.string.add_group),
				};
				actionSheet.show(menuItems,FriendListFragment.this.getActivity(),rootView,groupMenu);
			}
		});
	      // The adapter is attached before the activity is asked to load the contact list, which
	      // it does with false.
	      expandableListView.setAdapter(adapter);
	      ((ImFriendListActivity)getActivity()).refreshContactList(false);
		return rootView;
	}
	/**
	 * isAdd collapses every group before the adapter is told the data changed.
	 */
	public void refresh(boolean isAdd){
		if (isAdd)
			this.adapter.collapseAll();
		if (adapter != null) {
			Logger.log("sloth, 2.28 imExpandableListAdapter.notifyDataSetChanged" );
			this.adapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Replaces the contents of groups and childrenMap in place rather than swapping the objects,
	 * since the adapter was given these instances.
	 */
	public void setData(List tmpGroups) {
		groups.clear();
		groups.addAll(tmpGroups);
		childrenMap.clear();
		int i = 0;
		// Keys follow list positions: with three groups, the map gets keys 0, 1 and 2, each
		// pointing to that group's friends.
		for(FriendGroup tmpGroup : (List<FriendGroup>)groups) {
			// Logs each group's name and friend count while the map is rebuilt.
			Logger.log(" setData group 分组名称: "+tmpGroup.getGroupName()+"----分组的好友的大小: "+tmpGroup.gainFriends().size());
			childrenMap.put(i, ((FriendGroup)groups.get(i)).gainFriends());
			++i;
		}
		
	}

	
}

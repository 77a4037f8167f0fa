/*
 * Static helpers for the IM layer. They change friend remarks and troop nicknames, delete or add
 * friends, join troops, push link and text messages, and refresh cached or stored contact records.
 * Server requests put a request body into a SlothGet and pass it to SlothChatManager.sendSlothGet
 * with an IGetCallBack.Stub, whose two methods turn the reply or the send failure into the
 * caller's SessionHelper callback. Messages are built per recipient by SlothMsgFactory, given
 * status 0, added to ManagerConversation and then sent through SlothChatManager. Database and
 * cache writes are submitted to SlothChat's imDbOperaThreadPool, so they finish after the calling
 * method has returned.
 */
package com.elnovio.im.chat;

import common.UrlUtils;

import logging.Logger;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import app.dialog.InputDialog;

import app.util.BroadcastUtils;
import app.util.DialogHelper;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

import com.elnovio.im.activity.ImFriChooseActivity;
import com.elnovio.im.chat.recvbodys.get.AlterFriRemarkRecv;
import com.elnovio.im.chat.recvbodys.get.AlterRemarkInTroopRecv;
import com.elnovio.im.chat.recvbodys.get.DeleteFriResultRecv;
import com.elnovio.im.chat.recvbodys.get.RequestAddFriRecv;
import com.elnovio.im.chat.recvbodys.get.RequestToTroopRecv;
import com.elnovio.im.chat.sendbodys.get.AlterFriRemarkSend;
import com.elnovio.im.chat.sendbodys.get.AlterRemarkInTroopSend;
import com.elnovio.im.chat.sendbodys.get.DeleteFriSend;
import com.elnovio.im.chat.sendbodys.get.RequestAddFriSend;
import com.elnovio.im.chat.sendbodys.get.RequestToTroopSend;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.FriendGroup;
import com.elnovio.im.table.FriendRecommend;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.PlayRoomModel;
import com.elnovio.webview.SessionHelper;

import java.util.Collection;

/**
 * Util class to make im request,insert recommend,insert contact and so on
 *
 */
public class ImUtils {
	/** The Constant MAX_INPUT_NAME. */
	public static final int MAX_INPUT_NAME = 15;

	/**
	 * 修改好友备注
	 *
	 * @param activity
	 *            the activity
	 * @param contact
	 *            the contact
	 * @param callback
	 *            callback
	 */
	public static void modifyFriendRemark(final Activity activity,
			final Contact contact,
			final SessionHelper.ResultCallback callback) {
		// Only the positive button's listener is passed, so all the work happens when the user
		// confirms. The listener casts the dialog to InputDialog, so showConfirmDialog must hand
		// an InputDialog to it.
		DialogHelper.showConfirmDialog(activity, R.string.modify_friend_remark_title, false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InputDialog d = (InputDialog) dialog;
						// Without text, a contact or a positive user id, no request is sent and
						// the code goes straight to dismissing the dialog.
						if (d.getText() != null && contact != null
								&& contact.getUserId() > 0) {
							// A null result from sanitize means the input was rejected. Both the
							// invalid and the too-long branches return before d.dismiss(), so the
							// dialog stays open and the user can correct the text.
							String remark = UrlUtils.sanitize(d.getText()
									.toString());
							if (remark == null) {
								Toast.makeText(activity,
										activity.getString(R.string.input_name_invalid),
										Toast.LENGTH_SHORT).show();
								return;
							} else if (UrlUtils.exceedsLength(remark,
									MAX_INPUT_NAME)) {
								// The limit is joined to the message, so with MAX_INPUT_NAME at 15
								// the toast reads the too-long string followed by "15".
								Toast.makeText(
										activity,
										activity.getString(R.string.input_name_too_long)
												+ MAX_INPUT_NAME,
										Toast.LENGTH_SHORT).show();
								return;
							}

							// The request carries the friend's id, the contact's current group id
							// and the sanitized remark.
							SlothGet sloth = new SlothGet();
							AlterFriRemarkSend get = new AlterFriRemarkSend();
							get.setFriend_id(contact.getUserId());
							get.setGroup_id(contact.getGroupId());
							get.setFriend_new_remark(remark);
							sloth.setBody(get);
							// The reply arrives through a Binder stub (hence RemoteException), so
							// these methods can run off the UI thread, and so can the callback
							// calls they make.
							SlothChatManager.getInstance().sendSlothGet(sloth,
									new IGetCallBack.Stub() {
										@Override
										public void onSyncGetMsgRecv(
												SlothGet sloth)
												throws RemoteException {
											AlterFriRemarkRecv recv;
											try {
												// A body of another type throws ClassCastException
												// here; the catch below reports that as failure with
												// -1.
												recv = (AlterFriRemarkRecv) sloth
														.getBody();
												if (recv != null
														&& recv.getContent() != null
														&& recv.getFriendId() > 0) {
													// Error 0 is success. The remark that gets stored is
													// the one the server echoed back, not the local
													// input.
													if (recv.getError() == 0) {
														final String remark = recv
																.getFriendNewRemark();
														// Cache, database and broadcast work runs on the DB
														// pool. The success callback is therefore called
														// from that pool thread after the updates, not from
														// the Binder thread.
														SlothChat
																.getInstance().imDbOperaThreadPool
																.submit(
																		new Runnable() {
																			@Override
																			public void run() {
																				// The pinyin form is recomputed along with the
																				// remark so that it matches the new text.
																				contact.setRemark(remark);
																				contact.updateRemarkPingYin(remark);
																				ImDbOpera
																						.getInstance()
																						.updateFriend(
																								contact);
																				// Only a conversation that already exists for this
																				// user is renamed; getExistConversation returns null
																				// otherwise and no conversation is created.
																				Conversation co = ManagerConversation
																						.getInstance()
																						.getExistConversation(
																								contact.getUserId());
																				if (co != null) {
																					co.setConvName(remark);
																					ImDbOpera
																							.getInstance()
																							.updateConv(
																									co);
																				}
																				// Sent after the conversation row is saved, with the
																				// broadcast ManagerConversation builds for this user
																				// id.
																				SlothChat
																						.getInstance()
																						.sendBroadCast(
																								ManagerConversation
																										.getInstance()
																										.gainNewConversationBroadcast(contact
																												.getUserId()));
																				// On success the callback receives the updated
																				// Contact itself as its result object.
																				if (callback != null) {
																					callback.onResult(
																							true,
																							contact);
																				}
																				// A plain action-only broadcast sent through
																				// BroadcastUtils after the callback, for any
																				// receiver registered on this action string.
																				Intent amIntent = new Intent(
																						"broadcast_action_modify_friend_remark_ivideo");
																				BroadcastUtils
																						.send(amIntent);
																			}
																		});
														return;
													} else {
														// A non-zero server error is reported as false with
														// -1; the server's own code is not passed on.
														if (callback != null) {
															callback.onResult(
																	false, -1);
														}
														return;
													}
												}
											} catch (Exception e) {
												// Any exception from the cast or the getters is
												// printed and reported as false with -1.
												e.printStackTrace();
												if (callback != null) {
													callback.onResult(false, -1);
												}
											}
										}

										@Override
										public void onSyncGetMsgSendFailed(
												int erroeCode)
												throws RemoteException {
											// A failed send is reported as false with -1;
											// erroeCode itself is dropped.
											if (callback != null) {
												callback.onResult(false, -1);
											}
										}
									});
						}
						// Reached when the guard fails or once the request has been handed off;
						// the validation returns above skip it.
						d.dismiss();
					}
				});
	}

	/**
	 * Send link message.
	 *
	 * @param activity
	 *            the activity should not be null.
	 * @param userIds
	 *            all users id which you want to send.
	 * @param title
	 *            the message title.
	 * @param content
	 *            the message content.
	 * @param link
	 *            the link address
	 * @param coverLink
	 *            the cover address
	 */
	public static void sendLinkMessage(Activity activity, long[] userIds,
			String title, String content, String link, String coverLink) {
		// Nothing is sent, and no toast is shown, when the link is empty or the activity is null.
		if (StringUtils.isNotEmpty(link) && activity != null) {
			if (userIds != null && userIds.length > 0) {
				for (long userId : userIds) {
					// Recipients missing from ManagerContact.allFriends get isGreeting 1, friends
					// get 0. For example, ids {5, 9} with only 5 a friend give 0 for 5 and 1 for
					// 9.
					int isGreeting = 0;
					if (!ManagerContact.allFriends.containsKey(userId)) {
						isGreeting = 1;
					}

					// Argument order as used here: user id, content, greeting flag, message type
					// 0, cover, link, title, target id 0.
					SlothMsg bodyMsg = SlothMsgFactory.createSendLinkMsg(
							userId, content, isGreeting, 0,
							coverLink, link, title, 0);
					// Status 0 is set before the message is added to the conversation store, so
					// the stored copy and the sent copy start with the same status; adding comes
					// before sending.
					bodyMsg.setMsgStatus(0);
					ManagerConversation.getInstance().addSlothMsg(bodyMsg);
					SlothChatManager.getInstance().sendSlothMsg(bodyMsg);
				}
				// One toast for the whole batch, shown once the loop ends.
				Toast.makeText(activity, R.string.share_link_sent, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 更新 用户头像，用户昵称，联系人
	 *
	 * @param userId
	 *            the user sapce id
	 * @param imageUrl
	 *            the imageUrl
	 * @param nickName
	 *            the nickName
	 */
	public static void updateContactAvatar(final long userId,
			final String imageUrl, final String nickName) {
		// Logs the raw inputs on the caller's thread before any checks run.
		Logger.info("sloth, userId: %s----avatar: %s-----name: %s", userId,
				imageUrl, nickName);
		// All lookups and writes are queued on the DB pool, so the caller returns before the
		// contact changes.
		SlothChat.getInstance().imDbOperaThreadPool
				.submit(new Runnable() {
					@Override
					public void run() {
						// Non-positive ids and the signed-in user's own id are ignored.
						if (userId > 0
								&& userId != SessionManager.getInstance()
										.getUserId()) {
							// When both values are empty there is nothing to apply, and the
							// contact is not loaded.
							if (StringUtils.isNotEmpty(imageUrl)
									|| StringUtils.isNotEmpty(nickName)) {
								Contact c = ManagerContact.getInstance()
										.loadOneContact(userId);
								Logger.info("sloth, friend from cache c: %s", c);
								if (c != null) {
									boolean hasChanged = false;
									// An empty value never clears a field. A value counts as a
									// change only when it differs from what gainAvatar or
									// getNickname return.
									if (StringUtils.isNotEmpty(imageUrl)
											&& !imageUrl.equals(c
													.gainAvatar())) {
										c.setHeadicon(imageUrl);
										hasChanged = true;
									}
									if (StringUtils.isNotEmpty(nickName)
											&& !nickName.equals(c.getNickname())) {
										// The nickname's pinyin is recomputed with it, which keeps
										// sort and search keys in step.
										c.setNickname(nickName);
										c.updateNickPingYin(nickName);

										hasChanged = true;
									}
									// Changes are saved only for a record with a positive database
									// id. A contact whose id is null or 0 is changed in memory
									// only, and its conversation is left alone.
									if (c.getId() != null && c.getId() > 0
											&& hasChanged) {
										ImDbOpera.getInstance().updateFriend(c);
										// The conversation gets the raw arguments, so one of
										// imageUrl and nickName may be empty here.
										ManagerConversation.getInstance()
												.updateConversationInfo(
														userId, imageUrl,
														nickName);
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Modify friend remark.
	 *
	 * @param activity
	 *            the activity
	 * @param userId
	 *            the user id
	 * @param callback
	 *            the callback
	 */
	public static void modifyFriendRemark(final Activity activity,
			final long userId, final SessionHelper.ResultCallback callback) {
		// A positive id is resolved through the friend cache. If no contact is found, nothing
		// happens: no dialog, no toast, no callback.
		if (userId > 0) {
			Contact c = ManagerContact.getInstance().getOneContact(userId);
			if (c != null) {
				modifyFriendRemark(activity, c, callback);
			}
		} else {
			// A non-positive id gets the failure toast, posted to the UI thread so this overload
			// can be called from any thread.
			UiUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	/**
	 * 更新联系人，用户头像，用户昵称
	 *
	 * @param userId
	 *            the user sapce id
	 * @param imageUrl
	 *            the imageUrl
	 * @param nickName
	 *            the nickName
	 * @param isFriend
	 *            the isFriend
	 */
	public static void updateContactAvatar(final long userId,
			final String imageUrl, final String nickName, final boolean isFriend) {
		// Like the three-argument overload, but isFriend picks how the record is found and whether
		// it is forced into friend state. Everything runs on the DB pool.
		SlothChat.getInstance().imDbOperaThreadPool
				.submit(new Runnable() {
					@Override
					public void run() {
						if (userId > 0
								&& userId != SessionManager.getInstance()
										.getUserId()) {
							if (StringUtils.isNotEmpty(imageUrl)
									|| StringUtils.isNotEmpty(nickName)) {
								Logger.info(
										"sloth, userId: %s----  isFriend: %s,---avatar: %s-----name: %s",
										userId, isFriend, imageUrl, nickName);

								// For friends, the friend type and flag 1 are forced on the record. A
								// change to either counts as a change that must be saved.
								if (isFriend) {
									// The friend branch checks the in-memory friend cache first.
									Contact c = ManagerContact.getInstance()
											.getOneContact(userId);
									Logger.info("sloth, friend from cache c: %s", c);
									if (c != null) {// 已经是好友了
										boolean hasChanged = false;
										// Avatar and nickname follow the same rule as the other
										// overload: only non-empty values that differ are applied,
										// and each one marks the record as changed.
										if (StringUtils.isNotEmpty(imageUrl)
												&& !imageUrl.equals(c
														.gainAvatar())) {
											hasChanged = true;
											c.setHeadicon(imageUrl);
										}
										if (StringUtils.isNotEmpty(nickName)
												&& !nickName.equals(c
														.getNickname())) {
											hasChanged = true;
											c.setNickname(nickName);
											c.updateNickPingYin(nickName);

										}
										if (c.getType().intValue() != AbsContact.TYPE_FRI) {
											hasChanged = true;
											c.setType(AbsContact.TYPE_FRI);
										}
										if (c.getFlag().intValue() != 1) {
											hasChanged = true;
											c.setFlag(1);
										}
										// Saved only when something changed and the record has a
										// positive database id.
										if (c.getId() != null && c.getId() > 0
												&& hasChanged) {
											ImDbOpera.getInstance().updateFriend(
													c);
										}
									} else {
										// Not cached: the branch falls back to the user row in the
										// database and creates one if that is missing too.
										Contact dc = ImDbOpera.getInstance()
												.getUser(userId);
										Logger.info(
												"sloth, friend from db contact: %s",
												dc);
										// An existing database row is always rewritten here, with
										// no change check. Its group is replaced by
										// ManagerContact.getOneGroupId() whatever group it had
										// before.
										if (dc != null) {
											if (StringUtils
													.isNotEmpty(imageUrl)
													&& !imageUrl.equals(dc
															.gainAvatar())) {
												dc.setHeadicon(imageUrl);
											}
											if (StringUtils.isNotEmpty(nickName)
													&& !nickName.equals(dc
															.getNickname())) {
												dc.setNickname(nickName);
												dc.updateNickPingYin(nickName);
											}
											if (dc.getType().intValue() != AbsContact.TYPE_FRI) {
												dc.setType(AbsContact.TYPE_FRI);
											}
											if (dc.getFlag().intValue() != 1) {
												dc.setFlag(1);
											}
											dc.setGroupId(ManagerContact
													.getInstance()
													.getOneGroupId());
											Logger.info(
													"sloth,updateFriend friend db contact: %s",
													dc);
											ImDbOpera.getInstance().updateFriend(
													dc);
										} else {
											// No row at all: a new contact is built from the given
											// id and non-empty values, put into friend state with
											// flag 1 and the chosen group, and inserted.
											dc = new Contact();
											dc.setUserId(userId);
											if (StringUtils.isNotEmpty(nickName)) {
												dc.setNickname(nickName);
												dc.updateNickPingYin(nickName);
											}
											if (StringUtils.isNotEmpty(imageUrl)) {
												dc.setHeadicon(imageUrl);
											}
											dc.setType(AbsContact.TYPE_FRI);
											dc.setFlag(1);
											dc.setGroupId(ManagerContact
													.getInstance()
													.getOneGroupId());
											Logger.info(
													"sloth,updateFriend friend db contact: %s",
													dc);
											ImDbOpera.getInstance().insertContact(
													dc);
										}
										// Whether updated or inserted, the record goes into the
										// friend cache, so the next call for this id takes the
										// cached branch above.
										ManagerContact.getInstance().addFriend(
												dc);
									}
								} else {
									// The non-friend branch reads the database contact directly
									// and never changes its type or flag. It saves only when the
									// avatar or nickname actually changed.
									Contact c = ImDbOpera.getInstance()
											.getContact(userId);
									if (c != null) {
										boolean hasChanged = false;
										if (StringUtils.isNotEmpty(imageUrl)
												&& !imageUrl.equals(c
														.gainAvatar())) {
											hasChanged = true;
											c.setHeadicon(imageUrl);
										}
										if (StringUtils.isNotEmpty(nickName)
												&& !nickName.equals(c
														.getNickname())) {
											hasChanged = true;
											c.setNickname(nickName);
											c.updateNickPingYin(nickName);
										}

										if (hasChanged) {
											ImDbOpera.getInstance().updateFriend(
													c);
										}
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Send link message.
	 *
	 * @param userIds
	 *            the user ids
	 * @param title
	 *            the title
	 * @param content
	 *            the content
	 * @param link
	 *            the link
	 * @param coverLink
	 *            the cover link
	 * @param msgType
	 *            the msg type
	 * @param targetId
	 *            the target id
	 */
	public static void sendLinkMessage(long[] userIds, String title,
			String content, String link, String coverLink, int msgType,
			long targetId) {
		// Variant with no Activity. The caller chooses the message type and target id, and the
		// toast goes through UiUtils; an empty link or recipient list sends nothing.
		if (StringUtils.isNotEmpty(link)) {
			if (userIds != null && userIds.length > 0) {
				for (long userId : userIds) {
					// Same greeting rule as the other batch senders: 1 for ids not in allFriends.
					int isGreeting = 0;
					if (!ManagerContact.allFriends.containsKey(userId)) {
						isGreeting = 1;
					}
					// msgType and targetId are passed through unchanged, in the same argument
					// positions the activity overload fills with 0.
					SlothMsg bodyMsg = SlothMsgFactory.createSendLinkMsg(
							userId, content, isGreeting, msgType, coverLink,
							link, title, targetId);
					bodyMsg.setMsgStatus(0);
					ManagerConversation.getInstance().addSlothMsg(bodyMsg);
					SlothChatManager.getInstance().sendSlothMsg(bodyMsg);
				}
				// One confirmation toast per batch.
				UiUtils.showToast(R.string.message_sent, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Adds the troop.
	 *
	 * @param spaceId
	 *            the space id
	 * @param displayName
	 *            the display name
	 * @param headicon
	 *            the headicon
	 * @param finished
	 *            the finished
	 */
	public static void addTroop(final long spaceId, final String displayName,
			final String headicon,
			final SessionHelper.ResultCallback finished) {
		// With a non-positive troop id no request is sent and the callback is never called.
		if (spaceId > 0) {
			// The recommend record is built before the request and captured by the reply handler,
			// which completes and stores it only on success.
			final FriendRecommend recommendItem = new FriendRecommend();
			recommendItem.setTroopId(spaceId);
			recommendItem.setHeadicon(headicon);
			recommendItem.setTroopName(displayName);
			// The join request carries only the troop id.
			RequestToTroopSend get = new RequestToTroopSend();
			get.setTroop_id(recommendItem.getTroopId());
			SlothGet sloth = new SlothGet();
			sloth.setBody(get);
			SlothChatManager.getInstance().sendSlothGet(sloth,
					new IGetCallBack.Stub() {
						@Override
						public void onSyncGetMsgRecv(SlothGet sloth)
								throws RemoteException {
							// When the reply or its body is null, the method returns without
							// calling the callback.
							if (sloth != null && sloth.getBody() != null) {
								RequestToTroopRecv recv = (RequestToTroopRecv) sloth
										.getBody();
								if (recv != null) {
									switch (recv.getError()) {
									// Error 0 records the troop as state 2, owned by the current
									// IM user, with isTroop 1 and isNew 0. The troop name is
									// copied into displayName.
									case 0:
										recommendItem
												.setState(2);
										recommendItem.setUserId(SlothChat
												.getInstance().getUserId());
										recommendItem
												.setUpdateTime(System
														.currentTimeMillis());
										recommendItem
												.setIsTroop(1);
										recommendItem
												.setIsNew(0);
										recommendItem
												.setDisplayName(recommendItem
														.getTroopName());
										// The insert is queued on the DB pool and the callback
										// fires right after, so the caller may hear of success
										// before the row exists.
										SlothChat
												.getInstance().imDbOperaThreadPool
												.submit(new Runnable() {
													@Override
													public void run() {
														ImDbOpera
																.getInstance()
																.insertRecommend(
																		recommendItem);
													}
												});
										finished.onResult(true, recv.getError());
										break;
									// These two codes count as success for the caller but skip
									// recording the recommend item. The callback still receives
									// the code itself.
									case 309:
									case 312:
										finished.onResult(true,
												recv.getError());
										break;
									// Any other code is failure, and the server's code is passed
									// on.
									default:
										finished.onResult(false,
												recv.getError());
										break;
									}
								}
							}
						}

						@Override
						public void onSyncGetMsgSendFailed(int errCode)
								throws RemoteException {
							// Unlike the remark helpers, a send failure passes the transport's
							// errCode through instead of -1.
							finished.onResult(false, errCode);
						}
					});
		}
	}

	/**
	 * 检测群名称
	 *
	 * @param newName
	 *            the new name
	 * @return true, if successful
	 */
	public static boolean checkIsNewTroopName(String newName) {
		// Returns false for a null name or when the group map is not loaded. Otherwise it returns
		// true only if no friend group has exactly this name.
		if (newName != null && ManagerContact.allFrendGroups != null) {
			Collection<FriendGroup> groups = ManagerContact.allFrendGroups
					.values();
			for (FriendGroup fg : groups) {
				// The comparison is exact and case-sensitive. With a group named "Family",
				// "Family" gives false and "family" gives true.
				if (newName.equals(fg.getGroupName())) {// 已存在
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 选择好友和群
	 *
	 * @param activity
	 *            the activity
	 */
	public static void chooseFriOrTroop(Activity activity) {
		// Opens the chooser with "mode" set to 4 and request code 30, so the selection comes back
		// in the activity's onActivityResult under code 30.
		Intent intent = new Intent(activity, ImFriChooseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("mode", 4);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 30);
	}

	/**
	 * 删除好友.
	 *
	 * @param activity
	 *            the activity
	 * @param userId
	 *            the user id
	 * @param finished
	 *            the finished
	 */
	public static void deleFriend(final Activity activity, final long userId,
			final SessionHelper.BooleanCallback finished) {
		// A null activity or a non-positive id shows friend_not_found and reports false.
		if (userId > 0 && activity != null) {
			final Contact c = ManagerContact.getInstance().getOneContact(userId);
			if (c != null) {
				// The cooldown applies only when all three hold: anchor type is positive, anchor
				// gender is not 1, and the contact's reserve3 is positive.
				if (SessionManager.getInstance().getAnchorType() > 0
						&& SessionManager.getInstance().getAnchorGender() != 1
						&& c.getReserve3() > 0) {
					// reserve3 is compared with the current epoch time in milliseconds. The window
					// 7*24*60*60*1000 is 604,800,000 ms, which fits in an int. For example,
					// reserve3 set three days ago gives a gap of 259,200,000, which is below the
					// window, so the toast shows and the method returns without calling the
					// callback.
					if (System.currentTimeMillis() - c.getReserve3() < 7 * 24 * 60 * 60 * 1000) {
						ToastUtils.show(R.string.delete_friend_too_soon);
						return;
					}
				}
				String signString = activity.getString(R.string.delete_friend_title);
				// The confirmation shows the contact's display name. The positive listener sends
				// the delete request and the negative one dismisses and reports false.
				DialogHelper.showTitledDialogWithListeners(activity,
						signString, c.gainDisplayName(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The request names the friend and the group the cached contact
								// belongs to.
								DeleteFriSend get = new DeleteFriSend();
								get.setFriend_id(userId);
								get.setGroup_id(c.getGroupId());
								SlothGet sloth = new SlothGet();
								sloth.setBody(get);
								SlothChatManager.getInstance().sendSlothGet(
										sloth, new IGetCallBack.Stub() {
											@Override
											public void onSyncGetMsgRecv(
													SlothGet sloth)
													throws RemoteException {
												// A null reply returns without calling the callback.
												if (sloth != null) {
													try {
														DeleteFriResultRecv recv = (DeleteFriResultRecv) sloth
																.getBody();
														if (recv != null) {
															switch (recv.getError()) {
															// Codes 0 and 115 both count as success and lead to
															// the same local cleanup.
															case 0:
															case 115:
																// Cleanup runs on the DB pool: the friend is removed
																// from the cache, the reply's broadcast and the
																// contact's broadcast are sent, and then success is
																// reported from that pool thread.
																SlothChat
																		.getInstance().imDbOperaThreadPool
																		.submit(
																				new Runnable() {
																					@Override
																					public void run() {
																						ManagerContact
																								.getInstance()
																								.removeFriend(
																										c.getUserId());
																						activity.sendBroadcast(recv
																								.gainBroadCastIntent());
																						activity.sendBroadcast(c
																								.gainBroadCastIntent());
																						if (finished != null) {
																							finished.onResult(true);
																						}
																					}
																				});
																break;
															// Other codes report false and show
															// operation_failed. showToast posts it to the UI
															// thread because this runs on the Binder callback.
															default:
																if (finished != null) {
																	finished.onResult(false);
																}
																showToast(
																		activity,
																		R.string.operation_failed);
																break;
															}
														}
													} catch (Exception e) {
														// A bad body type or any other exception is handled
														// the same way as a server error.
														e.printStackTrace();
														if (finished != null) {
															finished.onResult(false);
														}
														showToast(
																activity,
																R.string.operation_failed);
													}
												}

											}

											@Override
											public void onSyncGetMsgSendFailed(
													int erroeCode)
													throws RemoteException {
												// A send failure reports false without a toast.
												if (finished != null) {
													finished.onResult(false);
												}
											}
										});
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel dismisses the dialog and reports false, so the caller
								// always hears about the cancel.
								dialog.dismiss();
								if (finished != null) {
									finished.onResult(false);
								}
							}
						});
			} else {
				// The id is positive but the contact is not in the friend cache.
				showToast(activity, R.string.friend_not_found);
				if (finished != null) {
					finished.onResult(false);
				}
			}
		} else {
			showToast(activity, R.string.friend_not_found);
			if (finished != null) {
				finished.onResult(false);
			}
		}

	}

	/**
	 * 获取好友备注名
	 *
	 * @param userid
	 *            the userid
	 * @return the string
	 */
	public static String getFriendRemard(long userid) {
		// Returns null for a non-positive id, an uncached contact, or a null or empty remark. For
		// example, a cached friend with remark "" gives null, not "".
		if (userid > 0) {
			Contact c = ManagerContact.getInstance().getOneContact(userid);
			if (c != null && c.getRemark() != null && c.getRemark().length() > 0) {
				return c.getRemark();
			}
		}
		return null;
	}

	/**
	 * 修改群别名
	 *
	 * @param activity
	 *            the activity
	 * @param troopId
	 *            the troop id
	 * @param listener
	 *            the listener
	 */
	public static void modifyTroopNickName(final Activity activity,
			final long troopId, final SessionHelper.ResultCallback listener) {
		// Same dialog and validation flow as modifyFriendRemark, but the result object is the
		// confirmed nickname string, or "" on failure.
		DialogHelper.showConfirmDialog(activity, R.string.modify_troop_nickname_title, false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						InputDialog d = (InputDialog) dialog;
						// The troop id is checked here, inside the listener, so an invalid id only
						// shows up after the user confirms.
						if (d.getText() != null && troopId > 0) {
							// A rejected or too-long name keeps the dialog open, because those
							// returns skip d.dismiss() below.
							String name = UrlUtils.sanitize(d.getText()
									.toString());
							if (name == null) {
								Toast.makeText(activity,
										activity.getString(R.string.input_name_invalid),
										Toast.LENGTH_SHORT).show();
								return;
							} else if (UrlUtils.exceedsLength(name,
									MAX_INPUT_NAME)) {
								Toast.makeText(
										activity,
										activity.getString(R.string.input_name_too_long)
												+ MAX_INPUT_NAME,
										Toast.LENGTH_SHORT).show();
								return;
							}

							// The request carries the troop id and the sanitized nickname.
							SlothGet sloth = new SlothGet();
							AlterRemarkInTroopSend get = new AlterRemarkInTroopSend();
							get.setTroop_id(troopId);
							get.setNew_name_in_troop(name);
							sloth.setBody(get);
							SlothChatManager.getInstance().sendSlothGet(sloth,
									new IGetCallBack.Stub() {
										@Override
										public void onSyncGetMsgRecv(
												SlothGet sloth)
												throws RemoteException {
											AlterRemarkInTroopRecv recv;
											try {
												recv = (AlterRemarkInTroopRecv) sloth
														.getBody();
												// A null body, null content or non-zero error
												// reports false with "".
												if (recv == null
														|| recv.getContent() == null
														|| recv.getError() != 0) {
													if (listener != null) {
														listener.onResult(false,
																"");
													}
													return;
												}
												// The name reported to the listener is the one the
												// server returned in the reply content, not the
												// local input.
												String nameInTroop = recv
														.getContent()
														.getNew_name_in_troop();
												// An empty echoed name is treated as failure.
												if (nameInTroop != null
														&& !nameInTroop
																.isEmpty()) {
													if (listener != null) {
														listener.onResult(true,
																nameInTroop);
													}
												} else {
													if (listener != null) {
														listener.onResult(false,
																"");
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onSyncGetMsgSendFailed(
												int erroeCode)
												throws RemoteException {
											// A send failure reports false with "".
											if (listener != null) {
												listener.onResult(false, "");
											}
										}
									});
						}
						// Dismisses after the request is sent, or when the guard fails.
						d.dismiss();
					}
				});
	}

	/**
	 * Send request message.
	 *
	 * @param spaceId
	 *            the space id
	 * @param headicon
	 *            the headicon
	 * @param displayName
	 *            the display name
	 * @param groupId
	 *            the group id
	 * @param finished
	 *            the finished
	 */
	public static void sendAddFriendMsg(long spaceId, final String headicon,
			final String displayName, long groupId, final SessionHelper.ResultCallback finished) {
		// When ManagerContact.canAddFriend() is false, nothing is sent and the callback is not
		// called.
		if (ManagerContact.canAddFriend()) {
			final FriendRecommend recommendItem = new FriendRecommend();
			recommendItem.setUserId(spaceId);
			recommendItem.setHeadicon(headicon);
			recommendItem.setDisplayName(displayName);
			// The target id is checked only after the recommend item is built. A non-positive id
			// sends nothing and calls no callback.
			if (recommendItem.getUserId() > 0) {
				SlothGet sloth = new SlothGet();
				RequestAddFriSend get = new RequestAddFriSend();
				get.setFriend_id(recommendItem.getUserId());
				// groupId picks the local group the friend should be added to.
				get.setAdd_to_group_id(groupId);
				sloth.setBody(get);
				SlothChatManager.getInstance().sendSlothGet(sloth,
						new IGetCallBack.Stub() {
							@Override
							public void onSyncGetMsgRecv(SlothGet sloth)
									throws RemoteException {
								if (sloth != null && sloth.getBody() != null) {
									try {
										RequestAddFriRecv recv = (RequestAddFriRecv) sloth
												.getBody();
										// Only error 0 stores the recommend item, as state 2 with
										// isTroop 0 and isNew 0. The item's user id stays the
										// target's id.
										if (recv.getError() == 0) {
											recommendItem
													.setState(2);
											recommendItem
													.setUpdateTime(System
															.currentTimeMillis());
											recommendItem
													.setIsTroop(0);
											recommendItem
													.setIsNew(0);
											SlothChat
													.getInstance().imDbOperaThreadPool
													.submit(new Runnable() {
														@Override
														public void run() {
															ImDbOpera
																	.getInstance()
																	.insertRecommend(
																			recommendItem);
														}
													});
										}
										// 0, 108 and 111 are all reported as success with their
										// code, but only 0 stored the item above. For example, a
										// reply of 108 gives onResult(true, 108) and inserts
										// nothing.
										switch (recv.getError()) {
										case 0:
										case 108:
										case 111:
											if (finished != null) {
												finished.onResult(true,
														recv.getError());
											}
											break;
										default:
											if (finished != null) {
												finished.onResult(false,
														recv.getError());
											}
											break;
										}
									} catch (Exception e) {
										// A bad body type or other exception reports false with
										// -1.
										e.printStackTrace();
										if (finished != null) {
											finished.onResult(false, -1);
										}
									}
								}
							}

							@Override
							public void onSyncGetMsgSendFailed(int erroeCode)
									throws RemoteException {
								// A send failure reports false with -1, and the transport code is
								// dropped.
								if (finished != null) {
									finished.onResult(false, -1);
								}
							}
						});
			}
		}
	}

	/**
	 * Send ai room message.
	 *
	 * @param activity
	 *            the activity
	 * @param userId
	 *            the user id
	 * @param roomId
	 *            the room id
	 */
	public static void sendAiRoomMessage(Activity activity, long userId,
			long roomId) {
		// A single invitation with message type 13, empty cover and link, and the room id as
		// target. Greeting is fixed at 0 whether or not the user is a friend, and no toast is
		// shown.
		SlothMsg bodyMsg = SlothMsgFactory.createSendLinkMsg(
				userId,
				activity.getString(R.string.ai_room_invite_title),
				0,
				13,
				"",
				"",
				activity.getString(R.string.ai_room_invite_content),
				roomId);
		bodyMsg.setMsgStatus(0);
		ManagerConversation.getInstance().addSlothMsg(bodyMsg);
		SlothChatManager.getInstance().sendSlothMsg(bodyMsg);
	}

	/**
	 * 批量发送私人影院邀请消息
	 *
	 * @param activity
	 *            Activity
	 * @param selectedUserIds
	 *            long[]
	 * @param roomInfo
	 *            CinemaModel
	 */
	public static void sendCinemaLinkMessage(Activity activity,
			long[] selectedUserIds, CinemaModel roomInfo, String content,
			String coverLink) {
		// Needs a non-empty id list and a room. The activity is dereferenced without a check, so
		// it must not be null.
		if (selectedUserIds != null && selectedUserIds.length > 0 && roomInfo != null) {
			for (long userId : selectedUserIds) {
				int isGreeting = 0;
				if (!ManagerContact.allFriends.containsKey(userId)) {
					isGreeting = 1;
				}
				// For example, content "hi" and coverLink "c.jpg" give "hi,c.jpg"; Java string
				// concatenation turns a null coverLink into "null". The result goes in the link
				// position.
				String linkContent = content + "," + coverLink;
				// Message type 4. The cover comes from the room's movie, the title text is
				// formatted with the owner's user name, and the target is the room id.
				SlothMsg bodyMsg = SlothMsgFactory
						.createSendLinkMsg(
								userId,
								activity.getResources().getString(
										R.string.cinema_invite_title),
								isGreeting,
								4,
								roomInfo.getMovie().getCover(),
								linkContent,
								String.format(
										activity.getString(R.string.cinema_invite_content_format),
										roomInfo.getOwner().getUserName()),
								roomInfo.getId());
				bodyMsg.setMsgStatus(0);
				ManagerConversation.getInstance().addSlothMsg(bodyMsg);
				SlothChatManager.getInstance().sendSlothMsg(bodyMsg);
			}
			// One toast after all recipients.
			UiUtils.showToast(R.string.message_sent);
		}
	}

	/**
	 * 发送crush消息
	 *
	 * @param activity
	 *            the activity
	 * @param userId
	 *            the user id
	 * @param crushValue
	 *            the crush value
	 */
	public static void sendCrushLinkMessage(final Activity activity, long userId, String crushValue) {
		// Message type 14 with target 0 and greeting 0. crushValue goes in the link position and
		// the cover is empty.
		SlothMsg bodyMsg = SlothMsgFactory
				.createSendLinkMsg(
						userId,
						activity.getString(R.string.crush_message_title),
						0,
						14,
						"",
						crushValue,
						activity.getString(R.string.crush_message_content),
						0);
		bodyMsg.setMsgStatus(0);
		ManagerConversation.getInstance().addSlothMsg(bodyMsg);
		SlothChatManager.getInstance().sendSlothMsg(bodyMsg);
	}

	/**
	 * 批量发送私人游戏邀请消息
	 *
	 * @param activity
	 *            Activity
	 * @param selectedUserIds
	 *            long[]
	 * @param roomInfo
	 *            PlayRoomModel
	 */
	public static void sendGameLinkMessage(Activity activity,
			long[] selectedUserIds, PlayRoomModel roomInfo, String content) {
		// Needs a non-empty id list and a room; nothing is sent otherwise.
		if (selectedUserIds != null && selectedUserIds.length > 0 && roomInfo != null) {
			for (long userId : selectedUserIds) {
				int isGreeting = 0;
				if (!ManagerContact.allFriends.containsKey(userId)) {
					isGreeting = 1;
				}
				// The content gets a trailing comma, so "hi" becomes "hi,".
				String linkContent = content + ",";
				// Uses the first cover of the game, or "" when the game, its cover list or the
				// list's first slot is missing.
				String coverLink = roomInfo.getGame() != null && roomInfo.getGame().getCoverList() != null
						&& roomInfo.getGame().getCoverList().length > 0 ? roomInfo.getGame().getCoverList()[0] : "";
				// Message type 9, targeted at the room id, with the owner's user name formatted
				// into the title text.
				SlothMsg bodyMsg = SlothMsgFactory
						.createSendLinkMsg(
								userId,
								activity.getResources().getString(
										R.string.game_invite_title),
								isGreeting,
								9,
								coverLink,
								linkContent,
								String.format(
										activity.getString(R.string.game_invite_content_format),
										roomInfo.getOwner().getUserName()),
								roomInfo.getId());
				bodyMsg.setMsgStatus(0);
				ManagerConversation.getInstance().addSlothMsg(bodyMsg);
				SlothChatManager.getInstance().sendSlothMsg(bodyMsg);
			}
			UiUtils.showToast(R.string.message_sent);
		}
	}

	/**
	 * Send live message.
	 *
	 * @param activity
	 *            the activity
	 * @param userIds
	 *            the user ids
	 * @param content
	 *            the content
	 * @param headicon
	 *            the headicon
	 * @param targetId
	 *            the target id
	 * @param isVideoLive
	 *            the is video live
	 */
	public static void sendLiveMessage(Activity activity, long[] userIds,
			String content, String headicon, long targetId, boolean isVideoLive) {
		// The activity only gates the call; the toast goes through UiUtils.
		if (activity != null) {
			if (userIds != null && userIds.length > 0) {
				for (long userId : userIds) {
					int isGreeting = 0;
					if (!ManagerContact.allFriends.containsKey(userId)) {
						isGreeting = 1;
					}
					// Type 2 for video live and 3 otherwise. A single space fills the content and
					// link positions, headicon is the cover, and the caller's content sits where
					// sendLinkMessage passes its title.
					SlothMsg bodyMsg = SlothMsgFactory.createSendLinkMsg(
							userId,
							" ",
							isGreeting,
							isVideoLive ? 2
									: 3, headicon, " ",
							content, targetId);
					bodyMsg.setMsgStatus(0);
					ManagerConversation.getInstance().addSlothMsg(bodyMsg);
					SlothChatManager.getInstance().sendSlothMsg(bodyMsg);
				}
				UiUtils.showToast(R.string.message_sent, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Send private cinema link message.
	 *
	 * @param activity
	 *            the activity
	 * @param userId
	 *            the user id
	 * @param isGreeting
	 *            the is greeting
	 * @param roomId
	 *            the room id
	 * @param movieTile
	 *            the movie tile
	 * @param coverUrl
	 *            the cover url
	 */
	public static void sendPrivateCinemaLinkMessage(Activity activity,
			long userId, int isGreeting, long roomId, String movieTile,
			String coverUrl) {
		// Type 10, with the movie title wrapped in the literal pattern. For example, movieTile "X"
		// gives "影片#X#". An empty cover URL is sent as "".
		SlothMsg bodyMsg = SlothMsgFactory
				.createSendLinkMsg(
						userId,
						"影片#" + movieTile + "#",
						isGreeting,
						10,
						StringUtils.isNotEmpty(coverUrl) ? coverUrl : "",
						"",
						activity.getResources()
								.getString(
										R.string.cinema_invite_title),
						roomId);
		bodyMsg.setMsgStatus(0);
		ManagerConversation.getInstance().addSlothMsg(bodyMsg);
		SlothChatManager.getInstance().sendSlothMsg(bodyMsg);
	}

	/**
	 * Send private music link message.
	 *
	 * @param activity
	 *            the activity
	 * @param userId
	 *            the user id
	 * @param isGreeting
	 *            the is greeting
	 * @param roomId
	 *            the room id
	 */
	public static void sendPrivateMusicLinkMessage(final Activity activity, long userId, int isGreeting, long roomId) {
		// Type 11 with a fixed literal as content, empty cover and link, and the room id as
		// target.
		SlothMsg bodyMsg = SlothMsgFactory.createSendLinkMsg(
				userId,
				"邀你一起听",
				isGreeting,
				11,
				"",
				"",
				activity.getResources()
						.getString(
								R.string.music_invite_content),
				roomId);
		bodyMsg.setMsgStatus(0);
		ManagerConversation.getInstance().addSlothMsg(bodyMsg);
		SlothChatManager.getInstance().sendSlothMsg(bodyMsg);
	}

	/**
	 * Send private work bench message.
	 *
	 * @param activity
	 *            the activity
	 * @param userId
	 *            the user id
	 * @param isGreeting
	 *            the is greeting
	 * @param roomId
	 *            the room id
	 */
	public static void sendPrivateWorkBenchMessage(Activity activity,
			long userId, int isGreeting, long roomId) {
		// Type 15 with resource strings in the content and title positions and the room id as
		// target.
		SlothMsg bodyMsg = SlothMsgFactory
				.createSendLinkMsg(
						userId,
						activity.getResources().getString(
								R.string.work_bench_invite_title),
						isGreeting,
						15,
						"",
						"",
						activity.getResources()
								.getString(
										R.string.work_bench_invite_content),
						roomId);
		bodyMsg.setMsgStatus(0);
		ManagerConversation.getInstance().addSlothMsg(bodyMsg);
		SlothChatManager.getInstance().sendSlothMsg(bodyMsg);
	}

	/**
	 * Send text message.
	 *
	 * @param userIds
	 *            the user ids
	 * @param content
	 *            the content
	 */
	public static void sendTextMessage(long[] userIds, String content) {
		// Empty content or an empty id list sends nothing and shows no toast.
		if (StringUtils.isNotEmpty(content)) {
			if (userIds != null && userIds.length > 0) {
				for (long userId : userIds) {
					int isGreeting = 0;
					if (!ManagerContact.allFriends.containsKey(userId)) {
						isGreeting = 1;
					}
					// Built with the text factory, using the same greeting rule as the link
					// senders.
					SlothMsg bodyMsg = SlothMsgFactory.createSendTextSlothMsg(
							userId, content, isGreeting);
					bodyMsg.setMsgStatus(0);
					ManagerConversation.getInstance().addSlothMsg(bodyMsg);
					SlothChatManager.getInstance().sendSlothMsg(bodyMsg);
				}
				// One toast per batch.
				UiUtils.showToast(R.string.message_sent, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Show toast.
	 *
	 * @param activity
	 *            the activity
	 * @param toastId
	 *            the toast id
	 */
	static void showToast(final Activity activity, final int toastId) {
		// Posts to the UI thread, so it can be called from the DB pool or from Binder callbacks.
		// Any exception while building or showing the toast is printed and dropped.
		UiUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Toast.makeText(activity, toastId, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Update contact info.
	 *
	 * @param userId
	 *            the user id
	 * @param attention
	 *            the attention
	 */
	public static void updateContactInfo(final long userId, final int attention) {
		// Non-positive ids and the signed-in user's own id are ignored; the rest runs on the DB
		// pool.
		if (userId > 0 && userId != SessionManager.getInstance().getUserId()) {
			SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
				Contact c = ManagerContact.getInstance().getOneContact(userId);
				// Writes only when the cached value differs. For example, reserve1 0 with
				// attention 1 sets the contact's reserve1 and the conversation's reserve2 to 1. If
				// reserve1 already equals attention, nothing is saved, even when the
				// conversation's value differs.
				if (c != null && c.getReserve1() != attention) {
					c.setReserve1(attention);
					ImDbOpera.getInstance().updateFriend(c);
					Conversation co = ManagerConversation.getInstance().getExistConversation(userId);
					if (co != null) {
						co.setReserve2(attention);
						ImDbOpera.getInstance().updateConv(co);
					}
				}
			});
		}
	}

	/**
	 * 更新用户信息
	 *
	 * @param selfUser
	 *            SocialContact
	 */
	public static void updateUserInfo(SocialContact selfUser) {
		// Skipped unless the user id is positive and both nickname and head icon are non-empty, so
		// a partial profile never overwrites the stored one.
		if (selfUser != null && selfUser.getUserId() > 0 && StringUtils.isNotEmpty(selfUser.getNickname())
				&& StringUtils.isNotEmpty(selfUser.getHeadIcon())) {
			SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					// The database contact is overwritten with both values, without checking for a
					// change, and is saved only when a row exists.
					Contact contact = ImDbOpera.getInstance().getContact(selfUser.getUserId());
					if (contact != null) {
						contact.setHeadicon(selfUser.getHeadIcon());
						contact.setNickname(selfUser.getNickname());
						contact.updateNickPingYin(selfUser.getNickname());
						ImDbOpera.getInstance().updateFriend(contact);
					}
				}
			});
		}
	}
}

package app.chat.anchor;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchwall.model.ChatOrderModel;
import com.elnovio.synchwall.order.ChatOrderInfo;
import com.elnovio.synchwall.order.ChatOrderManager;
import com.elnovio.synchwall.order.OrderUserInfo;
import com.elnovio.utils.OnNoMultiClickListener;
import com.elnovio.webview.ApiRequest;

import sharing.ChatOrderDialog;

import ui.adapter.BaseListAdapter;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import layout.ViewInflater;

import app.util.ChatOrderCache;
import app.util.ChatTypeLabels;
import app.util.DialogHelper;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.TimeUtils;
import util.UiUtils;

/**
 * Row adapter for chat orders. The viewer's role, anchor or not, decides each row's labels and
 * buttons. The activity is held through a WeakReference, so this adapter does not keep it
 * reachable.
 */
public class ChatOrderAdapter extends BaseListAdapter {
	ChatOrderDialog dialog;
	OrderActionListener listener;
	private WeakReference<Activity> activityRef;

	public ChatOrderAdapter(Activity activity, List<ChatOrderModel> list, OrderActionListener listener) {
		super(list);
		this.listener = listener;
		this.activityRef = new WeakReference<>(activity);
	}

	@Override
	public void bindItemViewHolder(Object holder, Object item, int position, int type) {
		bindItem((OrderViewHolder) holder, (ChatOrderModel) item, position, type);
	}

	@Override
	public OrderViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return new OrderViewHolder(ViewInflater.inflate(parent, R.layout.D2));
	}

	/**
	 * setItems is posted to the UI thread, so callers on any thread can refresh the list.
	 */
	public void refreshList(final List<ChatOrderModel> orders) {
		UiUtils.runOnUiThread(() -> setItems(orders));
	}

	/**
	 * Status label. State 2 splits on whether the service end time has passed, and then on the
	 * viewer's role.
	 */
	private String getStateText(int state, boolean isServerFinished, boolean iAmAnchor) {
		switch (state) {
			case 1: {
				return activityRef.get().getString(R.string.Oj);
			}
			case 2: {
				if (isServerFinished) {
					if (iAmAnchor) {
						return activityRef.get().getString(R.string.Pj);
					} else {
						return activityRef.get().getString(R.string.Qj);
					}
				} else {
					return activityRef.get().getString(R.string.Rj);
				}
			}
			case 3: {
				return activityRef.get().getString(R.string.Sj);
			}
			case 4: {
				return activityRef.get().getString(R.string.Tj);
			}
			case 5: {
				return activityRef.get().getString(R.string.Uj);
			}
			default: {
				return activityRef.get().getString(R.string.Vj);
			}
		}
	}

	/**
	 * Action button text; an empty result hides the button. Its branches mirror getActionCode, so
	 * the two must change together. For example, state 2 with type 4 gives Hj here and code 7
	 * there.
	 */
	private String getStatusText(int state, int type, boolean iAmAnchor) {
		switch (state) {
			case 1: {
				return activityRef.get().getString(R.string.Dj);
			}
			case 2: {
				if (type == 1) {
					return activityRef.get().getString(R.string.Ej);
				} else if (type == 2) {
					return activityRef.get().getString(R.string.Fj);
				} else if (type == 3) {
					return activityRef.get().getString(R.string.Gj);
				} else if (type == 4) {
					return activityRef.get().getString(R.string.Hj);
				} else if (type == 5) {
					return activityRef.get().getString(R.string.Ij);
				} else if (type == 6) {
					return activityRef.get().getString(R.string.Jj);
				}
			}
			// other types fall through to the state 3 handling
			case 3: {
				if (iAmAnchor) {
					return "";
				} else {
					return activityRef.get().getString(R.string.Kj);
				}
			}
		}
		return "";
	}

	/**
	 * Code read by the action button's click switch in bindItem. In state 2, a type outside 1..6
	 * reaches the state 3 branch: 0 for the anchor, 6 otherwise.
	 */
	private int getActionCode(int state, int type, boolean iAmAnchor) {
		switch (state) {
			case 1: {
				return 1;
			}
			case 2: {
				if (type == 1) {
					return 2;
				} else if (type == 2) {
					return 3;
				} else if (type == 3) {
					return 4;
				} else if (type == 4) {
					return 7;
				} else if (type == 5) {
					return 8;
				} else if (type == 6) {
					return 9;
				}

			}
			// other types fall through to the state 3 handling
			case 3: {
				if (iAmAnchor) {
					return 0;
				} else {
					return 6;
				}
			}
		}
		return 0;
	}

	/**
	 * Appeal button text, paired with getAppealAction. An empty string hides the button.
	 */
	private String getAppealText(int state, boolean iAmAnchor, boolean isServerFinished) {
		switch (state) {
			case 1: {
				return activityRef.get().getString(R.string.Lj);
			}
			case 2: {
				if (iAmAnchor) {
					return "";
				} else {
					return activityRef.get().getString(R.string.Nj);
				}
			}
			default: {
				return "";
			}
		}
	}

	/**
	 * 1 opens the cancel confirmation and 2 sends the modify request. 0 means no button.
	 */
	private int getAppealAction(int state, boolean iAmAnchor, boolean isServerFinished) {
		switch (state) {
			case 1: {
				return 1;
			}
			case 2: {
				if (iAmAnchor) {
					return 0;
				} else {
					return 2;
				}
			}
			default: {
				return 0;
			}
		}
	}

	/**
	 * A null order leaves the holder unchanged.
	 */
	public void bindItem(final OrderViewHolder holder, final ChatOrderModel order, int position, int type) {
		if (order != null) {
			final int state = order.getStatus();
			final int type2 = order.getType();
			// The viewer is the anchor when the order's anchor_uid equals the session user id.
			final boolean iAmAnchor = (order.getAnchor_uid() == SessionManager.getInstance().getUserId());
			boolean temp = false;
			// Counts as finished only when service_finish is positive and already past. For
			// example, with service_finish=1000 and now=1500 this is true; a value of 0 is never
			// finished.
			if (order.getService_finish() > 0L) {
				if (System.currentTimeMillis() > order.getService_finish()) {
					temp = true;
				}
			}
			final boolean isServerFinished = temp;
			// The other party: the ordering user when viewed by the anchor, otherwise the anchor.
			final long sourceUserId = iAmAnchor ? order.getUser_id() : order.getAnchor_uid();
			holder.typeView.setText(ChatTypeLabels.getLabel(type2));
			holder.nicknameView.setText(order.getNickname());
			if (activityRef != null) {
				holder.avatarView.setCircleMode(true, activityRef.get().getResources().getColor(R.color.A));
			}
			holder.avatarView.setImageUrl(order.getAvatar());
			// openUserPage gets 1 when the viewer is not the anchor and 0 when the viewer is.
			holder.avatarView.setOnClickListener(new OnNoMultiClickListener() {
				@Override
				public void onNoMultiClick(View v) {
					if (activityRef != null && activityRef.get() != null) {
						if (!iAmAnchor) {
							IntentLauncher.openUserPage(activityRef.get(), sourceUserId, order.getNickname(), order.getAvatar(), 1);
						} else {
							IntentLauncher.openUserPage(activityRef.get(), sourceUserId, order.getNickname(), order.getAvatar(), 0);
						}
					}
				}
			});
			// For example, price 50 and duration 10 give "50" + dj + "/10" + ej.
			String temp3 = order.getPrice() + activityRef.get().getString(R.string.dj) + "/" + order.getDuration() + activityRef.get().getString(R.string.ej);
			holder.priceView.setText(temp3);
			temp3 = activityRef.get().getString(R.string.yj) + "： " + TimeUtils.formatDate(new Date(order.getTime()));
			holder.timeView.setText(temp3);
			holder.statusView.setText(getStateText(state, isServerFinished, iAmAnchor));
			String actionButtonText = getStatusText(state, type2, iAmAnchor);
			int actionButtonType = getActionCode(state, type2, iAmAnchor);
			// INVISIBLE rather than GONE keeps the button's space, so rows of both kinds line up.
			if (StringUtils.isNotEmpty(actionButtonText)) {
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.actionButton.setText(actionButtonText);
				// The action code is captured at bind time, so a click acts on the state shown,
				// not on later data.
				holder.actionButton.setOnClickListener(v -> {
					switch (actionButtonType) {
						case 1: {
							// Copies the order's fields into ChatOrderInfo and sends them as JSON
							// in the start signal to the other party. OrderResultDismisser closes
							// the dialog once the result arrives.
							final ChatOrderInfo tmp = new ChatOrderInfo();
							tmp.setId(order.getId());
							tmp.setOrder_id(order.getOrder_id());
							tmp.setPrice(order.getPrice());
							tmp.setDuration(order.getDuration());
							tmp.setType(order.getType());
							tmp.setTime(order.getTime());
							ChatOrderManager.sendChatOrderStartSignal(iAmAnchor ? order.getUser_id() : order.getAnchor_uid(),
									iAmAnchor,JSON.toJSONString(tmp), new OrderResultDismisser(ChatOrderAdapter.this));
							OrderUserInfo userInfo = new OrderUserInfo();
							userInfo.setUser_id(iAmAnchor ? order.getUser_id() : order.getAnchor_uid());
							userInfo.setAvatar(order.getAvatar());
							userInfo.setNickname(order.getNickname());
							UiUtils.runOnUiThread(() -> {
								if (activityRef != null && activityRef.get() != null) {
									// One dialog per adapter, created on first use and refilled by
									// setOrder each time.
									if (dialog == null) {
										dialog = new ChatOrderDialog(activityRef.get(), 2);
									}
									dialog.setOrder(iAmAnchor, tmp, userInfo);
									dialog.setOnActionClickListener(new NoopClickListener(ChatOrderAdapter.this));
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
								}
							});
							break;
						}

						case 2: {
							// The listener receives codes 1000 to 1004 from this button. Codes 7
							// and 9 both map to 1003.
							if (listener != null) {
								listener.onOrderAction(1000, order);
							}
							break;
						}
						case 3: {
							if (listener != null) {
								listener.onOrderAction(1001, order);
							}
							break;
						}
						case 4: {
							if (listener != null) {
								listener.onOrderAction(1002, order);
							}
							break;
						}

						case 5: {
							// The appeal reply is sent only after the user accepts the cost
							// dialog.
							confirmAppeal(order.getId(), order.getAppeal_vcoin(), listener);
							break;
						}

						case 6: {
							appealChatOrder(order.getId(), listener);
							break;
						}

						case 7:
						case 9: {
							if (listener != null) {
								listener.onOrderAction(1003, order);
							}
							break;
						}

						case 8: {
							if (listener != null) {
								listener.onOrderAction(1004, order);
							}
							break;
						}
					}
				});
			} else {
				holder.actionButton.setVisibility(View.INVISIBLE);
			}
			holder.detailButton.setText(R.string.zj);
			// The order is serialized when clicked, so the detail screen sees its current fields.
			holder.detailButton.setOnClickListener(v -> showOrderInfo(iAmAnchor, JSON.toJSONString(order)));

			String appealButtonText = getAppealText(state, iAmAnchor, isServerFinished);
			int appealButtonType = getAppealAction(state, iAmAnchor, isServerFinished);
			if (StringUtils.isNotEmpty(appealButtonText)) {
				holder.appealButton.setVisibility(View.VISIBLE);
				holder.appealButton.setText(appealButtonText);
				holder.appealButton.setOnClickListener(v -> {
					switch (appealButtonType) {
						case 1: {	// 取消订单
							// Cancelling needs confirmation. The request is sent from
							// CancelOrderClickListener only.
							DialogHelper.showConfirmDialog(activityRef.get(), R.string.Aj, R.string.Cj, new CancelOrderClickListener(ChatOrderAdapter.this, order));
							break;
						}
						case 2: {
							modifyChatOrder(order.getId(), listener);
							break;
						}
					}
				});
			} else {
				holder.appealButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Modify request with type 2. On success the cached order is updated before the listener gets
	 * action 2 with a null order. Error codes 8101 to 8103 share one toast; any other code shows
	 * the server's text.
	 */
	public void modifyChatOrder(final long orderId, final OrderActionListener listener) {
		ApiRequest request = new ApiRequest("api/account/modify_chat_order");
		request.addParam("order", orderId);
		request.addParam("type", 2);
		request.setResultClass(ChatOrderModel.class);
		request.setCallback(new ApiRequest.RequestCallback() {
			@Override
			public void requestFinished(ApiRequest request) {
				ChatOrderCache.updateOrder(orderId);
				if (listener != null) {
					listener.onOrderAction(2, null);
				}
			}

			@Override
			public void requestFailed(ApiRequest request, int errorCode, String errorDesc) {
				if (errorCode == 8101 || errorCode == 8102 || errorCode == 8103) {
					UiUtils.showToast(R.string.Xj);
				} else {
					UiUtils.showMessage(errorDesc);
				}
			}
		}).execute(1);
	}

	/**
	 * Unlike the other requests, only 8101 maps to the shared toast here.
	 */
	public void cancelChatOrder(final long orderId, final OrderActionListener listener) {
		ApiRequest request = new ApiRequest("api/account/cancel_chat_order");
		request.addParam("order", orderId);
		request.setResultClass(ChatOrderModel.class);
		request.setCallback(new ApiRequest.RequestCallback() {
			@Override
			public void requestFinished(ApiRequest request) {
				ChatOrderCache.updateOrder(orderId);
				if (listener != null) {
					listener.onOrderAction(2, null);
				}
			}

			@Override
			public void requestFailed(ApiRequest request, int errorCode, String errorDesc) {
				if (errorCode == 8101) {
					UiUtils.showToast(R.string.Xj);
				} else {
					UiUtils.showMessage(errorDesc);
				}
			}
		}).execute(1);
	}

	/**
	 * The message reads Zj, then the coin amount, then ak; for example, 30 gives Zj + "30" + ak.
	 * The request is sent only from the dialog's click handler.
	 */
	public void confirmAppeal(final long orderId, final int appealVcoin, final OrderActionListener listener) {
		DialogHelper.showMessageDialog(activityRef.get(), activityRef.get().getString(R.string.Yj), activityRef.get().getString(R.string.Zj) + appealVcoin + activityRef.get().getString(R.string.ak), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ApiRequest request = new ApiRequest("api/account/appeal_reply");
				request.addParam("order", orderId);
				request.addParam("type", 1);
				request.setResultClass(ChatOrderModel.class);
				request.setCallback(new ApiRequest.RequestCallback() {
					@Override
					public void requestFinished(ApiRequest request) {
						ChatOrderCache.updateOrder(orderId);
						if (listener != null) {
							listener.onOrderAction(2, null);
						}
						UiUtils.showToast(R.string.bk);
					}

					@Override
					public void requestFailed(ApiRequest request, int errorCode, String errorDesc) {
						if (errorCode == 8101 || errorCode == 8102 || errorCode == 8103) {
							UiUtils.showToast(R.string.Xj);
						} else {
							UiUtils.showMessage(errorDesc);
						}
					}
				}).execute(1);
			}
		});
	}

	/**
	 * The listener gets action 3 before the cache marks the order appealed, and neither happens on
	 * failure.
	 */
	public void appealChatOrder(final long orderId, final OrderActionListener listener) {
		ApiRequest request = new ApiRequest("api/account/appeal_chat_order");
		request.addParam("order", orderId);
		request.addParam("type", 2);
		request.setResultClass(ChatOrderModel.class);
		request.setCallback(new ApiRequest.RequestCallback() {
			@Override
			public void requestFinished(ApiRequest request) {
				if (listener != null) {
					listener.onOrderAction(3, null);
				}
				ChatOrderCache.markAppealed(orderId);
				UiUtils.showToast(R.string.ck);
			}

			@Override
			public void requestFailed(ApiRequest request, int errorCode, String errorDesc) {
				if (errorCode == 8101 || errorCode == 8102 || errorCode == 8103) {
					UiUtils.showToast(R.string.Xj);
				} else {
					UiUtils.showMessage(errorDesc);
				}
			}
		}).execute(1);
	}

	/**
	 * Opens the anchor or user detail screen by role. It returns without action once the activity
	 * is gone, and exceptions from the launch are printed, not thrown.
	 */
	public void showOrderInfo(boolean iAmAnchor, String orderJson) {
		try {
			if (activityRef == null || activityRef.get() == null) {
				return;
			}
			if (iAmAnchor) {
				IntentLauncher.openAnchorOrderDetail(activityRef.get(), orderJson);
			} else {
				IntentLauncher.openUserOrderDetail(activityRef.get(), orderJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * action is 2 after modify, cancel or appeal reply, 3 after appeal, and 1000 to 1004 from the
	 * action button. order is null for 2 and 3.
	 */
	public interface OrderActionListener {
		public void onOrderAction(int action, ChatOrderModel order);
	}

	class OrderViewHolder extends RecyclerView.ViewHolder {
		public TextView actionButton;
		public TextView appealButton;
		public TextView detailButton;
		public TextView typeView;
		public TextView nicknameView;
		public TextView priceView;
		public TextView timeView;
		public TextView statusView;
		public WebImageView avatarView;

		public OrderViewHolder(View itemView) {
			super(itemView);
			typeView = (TextView) itemView.findViewById(R.id.N8);
			nicknameView = (TextView) itemView.findViewById(R.id.T8);
			avatarView = (WebImageView) itemView.findViewById(R.id.S8);
			// Avatar bitmaps are capped at 60dp converted to pixels.
			avatarView.setMaxBitmapSize(UiUtils.dpToPx(60));
			priceView = (TextView) itemView.findViewById(R.id.R8);
			timeView = (TextView) itemView.findViewById(R.id.V8);
			statusView = (TextView) itemView.findViewById(R.id.P8);
			actionButton = (TextView) itemView.findViewById(R.id.O8);
			detailButton = (TextView) itemView.findViewById(R.id.Q8);
			appealButton = (TextView) itemView.findViewById(R.id.U8);
		}
	}

}

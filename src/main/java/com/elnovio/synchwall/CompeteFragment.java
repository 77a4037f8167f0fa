/*
 * Shows a live bidding board in which users spend coins to compete, ranked by bid with the highest
 * first. The host supplies the wall id, the listener and the coin totals, then calls
 * loadCompeteData; loaded pages and single pushed bids both end in CompeteAdapter, which re-sorts
 * and reports the current leader through BidListener.onTopBidChanged. Taps on the bid button check
 * the local toggle, call state and remaining balance before passing the amount to
 * BidListener.onBid. Every view field is bound in onCreateView, so showCoins, setExtrasHidden and
 * addCompeteModel work only after the view exists.
 */
package com.elnovio.synchwall;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovio.account.AccountActivity;
import com.elnovio.basic.AppConfig;
import com.elnovio.customview.WebImageView;
import com.elnovio.data.DataSource;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.lover.R;
import com.elnovio.synchwall.model.SSCompeteDataSource;
import com.elnovio.synchwall.model.SSCompeteModel;
import com.elnovio.synchwall.model.SSWallRuleModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.NumberFormatter;
import app.util.ToastUtils;
import util.UiUtils;

public class CompeteFragment extends Fragment implements View.OnClickListener {

	/**
	 * Callbacks to the host: onBid carries an amount that passed the local checks, and
	 * onTopBidChanged fires after every re-sort with the first-ranked entry.
	 */
	public interface BidListener {
		void onBid(int coins);
		void onTopBidChanged(SSCompeteModel model);
	}

	private boolean extrasHidden;
	private ListView listView;
	private EditText inputEditText;
	private View bidButton;
	private BidListener bidListener;
	/**
	 * Flipped by the toggle image; while false, bid taps only show a toast and never reach the
	 * listener.
	 */
	private boolean bidEnabled = true;
	private TextView balanceText;
	private TextView secondCoinsText;
	/**
	 * Set only by showCoins; together with usedCoins it bounds the largest bid that onClick
	 * accepts.
	 */
	private int totalCoins;
	private int usedCoins;
	private ImageView toggleImage;
	private SSCompeteDataSource dataSource;

	private SSWallRuleModel ruleModel;
	private CompeteAdapter adapter;
	private long userId;
	private View ruleView;
	private int selectedBid;
	private String wallId;
	private View rootView;

	/**
	 * Runs on the UI thread because it is called from data source callbacks. Only the first 10
	 * entries are shown, and a null or empty result leaves the current rows unchanged.
	 */
	private void refreshUsedList() {
		if (dataSource != null) {
			UiUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					List list = dataSource.getUsedDataList();
					if (list != null && !list.isEmpty()) {
						if (list.size() > 10) {
							adapter.setModels(list.subList(0, 10));
						} else {
							adapter.setModels(list);
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v == bidButton) {
			if (!bidEnabled) {
				ToastUtils.showToast(R.string.L4);
				return;
			}
			if (VideoCallManager.isBusy()) {
				ToastUtils.showToast("你正在通话中…");
				return;
			}
			// Empty text does nothing, while text that does not parse to a positive number is
			// treated as 0 and shows a retry toast.
			String text = inputEditText.getEditableText().toString();
			if (StringUtils.isNotEmpty(text)) {
				int bidCount = StringUtils.parseIntOrDefault(text, 0);
				if (bidCount > 0) {
					// The bid must be strictly below the remaining balance: with 500 total and 200
					// used, 299 is accepted but 300 is rejected.
					if (bidCount < totalCoins -  usedCoins) {
						selectedBid = bidCount;
						// bidListener must be set before the user can bid; the input is cleared
						// only after a bid is handed on.
						bidListener.onBid(bidCount);
						inputEditText.setText("");
					} else {
						ToastUtils.showToast(R.string.L);
					}

				} else {
					ToastUtils.showToast("请重新输入");
				}
			}

		} else if (v == balanceText) {
			Intent intent = new Intent(getContext(), AccountActivity.class);
			startActivity(intent);
		} else if (v == toggleImage) {
			bidEnabled = !bidEnabled;
			toggleImage.setImageResource(bidEnabled ? R.drawable.P : R.drawable.R);
		} else if (v == ruleView) {
			IntentLauncher.openWebPage(getActivity(), AppConfig.synchLicenceUrl);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle b) {
		// Wires the four clickable views to onClick and creates the adapter that every later list
		// update goes through.
		View view = inflater.inflate(R.layout.n4, group, false);
		rootView = view;
		listView = (ListView) view.findViewById(R.id.Fm);
		inputEditText = (EditText) view.findViewById(R.id.xm);
		bidButton = view.findViewById(R.id.Im);
		balanceText = (TextView) view.findViewById(R.id.wm);
		secondCoinsText = (TextView) view.findViewById(R.id.ym);
		toggleImage = (ImageView) view.findViewById(R.id.Gm);
		ruleView = view.findViewById(R.id.Hm);
		bidButton.setOnClickListener(this);
		balanceText.setOnClickListener(this);
		toggleImage.setOnClickListener(this);
		ruleView.setOnClickListener(this);
		adapter = new CompeteAdapter();
		listView.setAdapter(adapter);
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list hides the keyboard, and returning false lets the list
				// still scroll and handle the touch.
				UiUtils.hideKeyboard(getActivity());
				return false;
			}
		});
		return view;
	}

	/**
	 * Creates the data source once, with a page size of 20 and the wallId current at that moment,
	 * so setWallId must be called before the first load; later calls reuse it and only pass
	 * loadMore on.
	 */
	public void loadCompeteData(boolean loadMore) {
		if (dataSource == null) {
			dataSource = new SSCompeteDataSource(20, wallId);
			dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
				
				@Override
				public void onReloadDataFinish(DataSource dataSource, boolean hasMore, int from, String tips) {
					refreshUsedList();
				}
				
				@Override
				public void onLoadMoreDataFinish(DataSource dataSource, boolean hasMore, int to, String tips) {
					refreshUsedList();
				}
			});
		}
		dataSource.loadData(loadMore);
	}

	/**
	 * Must run on the UI thread after onCreateView, because the adapter notifies the list
	 * directly.
	 */
	public void addCompeteModel(SSCompeteModel model) {
		adapter.addOrUpdate(model);
	}

	/**
	 * Stores the totals for the bid check in onClick and shows both amounts with thousands
	 * separators.
	 */
	public void showCoins(int totalCoins, int usedCoins) {
		this.totalCoins = totalCoins;
		this.usedCoins = usedCoins;
		balanceText.setVisibility(View.VISIBLE);
		balanceText.setText(NumberFormatter.formatWithCommas(totalCoins) + "金币");
		secondCoinsText.setVisibility(View.VISIBLE);
		secondCoinsText.setText(NumberFormatter.formatWithCommas(usedCoins) + "金币");
	}


	/**
	 * @param bidListener the bidListener to set
	 */
	public void setBidListener(BidListener bidListener) {
		this.bidListener = bidListener;
	}

	/**
	 * @param extrasHidden the extrasHidden to set
	 */
	public void setExtrasHidden(boolean extrasHidden) {
		// Shows or hides three fixed views of the layout together, so it needs rootView from
		// onCreateView.
		this.extrasHidden = extrasHidden;
		int visibility = extrasHidden ? View.GONE : View.VISIBLE;
		rootView.findViewById(R.id.tm).setVisibility(visibility);
		rootView.findViewById(R.id.um).setVisibility(visibility);
		rootView.findViewById(R.id.vm).setVisibility(visibility);
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * @param ruleModel the ruleModel to set
	 */
	public void setRuleModel(SSWallRuleModel ruleModel) {
		this.ruleModel = ruleModel;
	}

	/**
	 * @param wallId the wallId to set
	 */
	public void setWallId(String wallId) {
		this.wallId = wallId;
	}
	/**
	 * Holds the ranked entries. Each change re-sorts the list and sets topBid, which scales every
	 * progress bar.
	 */
	class CompeteAdapter extends BaseAdapter {

		private List models = new ArrayList<>();
		private int topBid;

		/**
		 * Sorts by bid, highest first. Collections.sort is stable, so equal bids keep their
		 * current order. Callers only reach this with a non-empty list, since it reads element 0,
		 * and bidListener must already be set.
		 */
		private void sortByBid() {
			// highest bid first
			Collections.sort(models, new Comparator() {

				public int compareBids(SSCompeteModel p1, SSCompeteModel p2) {
					if (p1.getBid() ==  p2.getBid()) {
						return 0;
					} else if (p1.getBid() > p2.getBid()) {
						return -1;
					} else {
						return 1;
					}
				}

				@Override
				public int compare(Object p1, Object p2) {

					return compareBids((SSCompeteModel)p1, (SSCompeteModel)p2);
				}
			});
			bidListener.onTopBidChanged((SSCompeteModel) models.get(0));
			topBid = ((SSCompeteModel) models.get(0)).getBid();
			notifyDataSetChanged();
		}

		/**
		 * Keeps one row per user: a matching userId only has its bid replaced, for example from
		 * 100 to 250 so that it may move up, and an unknown user is appended before the re-sort.
		 */
		void addOrUpdate(SSCompeteModel model) {
			for (SSCompeteModel m : (List<SSCompeteModel>) models) {
				if (m.getUserId() ==  model.getUserId()) {
					m.setBid(model.getBid());
					sortByBid();
					return;
				}
			}
			models.add(model);
			sortByBid();
		}
		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public SSCompeteModel getItem(int position) {
			return (SSCompeteModel)models.get(position);
		}

		/**
		 * Replaces all rows with a copy of the given list, so the source list is not re-ordered;
		 * an empty or null list is ignored.
		 */
		void setModels(List list) {
			if(StringUtils.isNotEmptyCollection(list)) {
				models.clear();
				models.addAll(list);
				sortByBid();
			}
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup group) {
			if (v == null) {
				CompeteViewHolder holder = new CompeteViewHolder();
				// Inflates with a null parent, so the row uses its layout's own size values only
				// as far as the list applies them.
				v = LayoutInflater.from(getContext()).inflate(R.layout.o4, null);
				holder.bidText = (TextView) v.findViewById(R.id.zm);
				holder.avatarImage = (WebImageView) v.findViewById(R.id.Am);
				holder.avatarImage.setCircleMode(true, 0);
				holder.nameText = (TextView) v.findViewById(R.id.Bm);
				holder.rankText = (TextView) v.findViewById(R.id.Dm);
				holder.crownView = v.findViewById(R.id.Em);
				holder.progressBar = (ProgressBar) v.findViewById(R.id.Cm);
				holder.progressBar.setMax(100);
				v.setTag(holder);
			}
			SSCompeteModel model = getItem(position);
			CompeteViewHolder holder = (CompeteViewHolder) v.getTag();
			holder.bidText.setText(model.getBid() + "金币");
			holder.nameText.setText(model.getName());
			if (StringUtils.isNotEmpty(model.getIcon())) {
				holder.avatarImage.setImageUrl(model.getIcon());
			}
			holder.rankText.setText((position + 1) + "");
			// Progress is this bid as a percent of the top bid, truncated. For example, 150
			// against 300 gives 50; with no bid above 0 every bar is empty.
			holder.progressBar.setProgress(topBid == 0 ? 0 : (model.getBid() * 100) / topBid);
			// The first row shows a crown in place of its rank number, and every other row shows
			// position + 1.
			holder.crownView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			holder.rankText.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			return v;
		}

		class CompeteViewHolder {

			TextView bidText;
			WebImageView avatarImage;
			TextView nameText;
			TextView rankText;
			View crownView;
			ProgressBar progressBar;
		}
	}

}

/*
 * Shows recommended stocks, each with a checkbox, and reports every tick change to the hosting
 * context through RecommendStockListListener. The tick state lives in the adapter's set of
 * unticked stock ids, not in the views, so recycled rows still show the right state after
 * scrolling. The host keeps its own selection in step by handling the add and remove callbacks.
 */
package com.privavia.cggs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privavia.cggs.activity.R;
import com.privavia.cggs.model.StockModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Recommended stocks with a tick each. Every stock starts ticked; ticking and unticking are passed to
 * the context, which must implement RecommendStockListListener (the cast in the constructor throws
 * ClassCastException otherwise).
 */
public class RecommendFollowStockAdapter extends MyBaseAdapter {

	private List<StockModel> stockList;
	private LayoutInflater inflater;
	private RecommendStockListListener recommendStockListListener;
	/**
	 * Ids of the stocks the user unticked. Any stock not in here shows as ticked.
	 */
	private Set<String> unSelectedSet;

	public RecommendFollowStockAdapter(Context context, List<StockModel> stockList) {
		// The cast comes first, so a context of the wrong type fails at construction, before any
		// field is set.
		recommendStockListListener = (RecommendStockListListener) context;
		this.stockList = stockList;
		// Starts empty, which gives the all-ticked initial state.
		unSelectedSet = new HashSet<String>();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return stockList.size();
	}

	@Override
	public Object getItem(int position) {
		return stockList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_recommend_follow_stock, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.stockNameTxt);
			holder.codeTxt = (TextView) convertView.findViewById(R.id.stockCodeTxt);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final StockModel stockModel = stockList.get(position);
		holder.nameTxt.setText(stockModel.getStockName());
		holder.codeTxt.setText(stockModel.getStockCode());
		// Recomputed from the set on every bind; for example, once stock id X is unticked, any row
		// later bound to X shows unchecked.
		holder.checkBox.setChecked(!unSelectedSet.contains(stockModel.getStockId()));
		// An OnClickListener rather than a checked-change listener, so the setChecked call above
		// never fires a callback; by the time onClick runs, the box already shows its new state.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked now means the user has just ticked it.
				if (((CheckBox) v).isChecked()) {
					unSelectedSet.remove(stockModel.getStockId());
					recommendStockListListener.addRecommendStock(stockModel);
				} else {
					// Because it is a set, unticking the same id twice stores it once.
					unSelectedSet.add(stockModel.getStockId());
					recommendStockListListener.removeRecommendStock(stockModel);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView nameTxt, codeTxt;
		CheckBox checkBox;
	}

	/**
	 * Implemented by the context given to the constructor, and called once per user tap.
	 */
	public interface RecommendStockListListener {
		public void addRecommendStock(StockModel stockModel);

		public void removeRecommendStock(StockModel stockModel);
	}
}

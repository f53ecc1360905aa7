package org.tortefen.sports.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.tortefen.sports.R;
import org.tortefen.sports.models.SimpleGame;

/**
 * Sticky date headers of the match list: games of one day (ymd) share a header, which shows the
 * date and its weekday. Holds the same games in the same order as the row adapter.
 */
public class MatchHeaderAdapter implements StickyHeadersAdapter<MatchHeaderAdapter.HeaderViewHolder> {
	private static final String TAG = "MatchHeaderAdapter";
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private List<SimpleGame> mItems;

	public MatchHeaderAdapter(List<SimpleGame> games) {
		mItems = new ArrayList<SimpleGame>(games);
	}

	public void add(SimpleGame game) {
		mItems.add(game);
	}

	public void clear() {
		mItems.clear();
	}

	@Override
	public HeaderViewHolder onCreateViewHolder(ViewGroup parent) {
		return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_header,
				parent, false));
	}

	@Override
	public void onBindViewHolder(HeaderViewHolder holder, int position) {
		String ymd = mItems.get(position).getYmd();
		String[] p = ymd.split("-");
		Calendar c = Calendar.getInstance();
		c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
		holder.date.setText(ymd + " " + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
	}

	/** The day as a number, e.g. 2015-03-08 -> 20150308. */
	@Override
	public long getHeaderId(int position) {
		return Long.parseLong(mItems.get(position).getYmd().replace("-", ""));
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		TextView date;

		public HeaderViewHolder(android.view.View itemView) {
			super(itemView);
			date = (TextView) itemView.findViewById(R.id.match_header_date);
		}
	}
}

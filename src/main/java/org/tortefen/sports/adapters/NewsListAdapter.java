/*
 * Shows a growing list of news items in a ListView, and empty and addItems call
 * notifyDataSetChanged themselves, so callers only append pages or clear. No holder is kept, so
 * each bind looks its child views up again and decides for each item whether the thumbnail is
 * shown.
 */
package org.tortefen.sports.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.R;
import org.tortefen.sports.models.GameNews;
import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * Rows of GameNews: thumb, title, source with time, and comment count.
 */
public class NewsListAdapter extends BaseAdapter {
	private static final String TAG = "NewsListAdapter";
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<GameNews> mNews = new ArrayList<GameNews>();

	public NewsListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void empty() {
		mNews.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends after the existing rows, so pages added in order keep the list in arrival order.
	 */
	public void addItems(List<GameNews> news) {
		mNews.addAll(news);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNews.size();
	}

	@Override
	public GameNews getItem(int position) {
		return mNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mLayoutInflater.inflate(R.layout.item_news, null);
		}
		GameNews news = mNews.get(position);
		((TextView) v.findViewById(R.id.news_title)).setText(news.getTitle());
		((TextView) v.findViewById(R.id.news_source)).setText(news.getSource() + "  " + news.getModtime());
		((TextView) v.findViewById(R.id.news_comm_count)).setText(news.getCommCount() + "评");
		ImageView img = (ImageView) v.findViewById(R.id.news_img);
		// An empty thumb id hides the image; otherwise it is shown, and its URL, built from the
		// id, is loaded only when thumbnail loading is on, with item_list_header as the
		// placeholder.
		if (news.getThumbId().equals("")) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			if (ZbbUtils.isLoadingThumbImg(mContext)) {
				UrlImageViewHelper.setUrlDrawable(img, Utils.getThumbUrlBySid(news.getThumbId()),
						R.drawable.item_list_header);
			}
		}
		return v;
	}
}

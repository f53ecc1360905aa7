/*
 * Backs a list of sports games that are split into date sections. Games and date labels share one
 * ordered list, so the row at each position is either a game or a section header. The add methods
 * skip any game id or date label they have already seen, and they do not refresh the list
 * themselves. getView checks what kind of object sits at a position, inflates a fresh row of the
 * matching layout and fills it in. empty clears every collection together and redraws.
 */
package org.tortefen.sports.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TreeSet;

import org.tortefen.sports.R;
import org.tortefen.sports.models.SimpleGame;
import org.tortefen.sports.utils.ImageLoader;
import org.tortefen.sports.utils.ZbbUtils;

public class MainHotContentAdapter extends BaseAdapter {

	private static final String TAG = "MainHotContentAdapter";
	// view类型常量
	private static final int TYPE_GAME = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * Two row kinds, game and separator, so this is 2.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Raw list holding SimpleGame objects and String date labels mixed together, in display order.
	 */
	private LinkedList allGames = new LinkedList();
	/**
	 * Ids of games already added, kept as strings, used only to reject duplicates.
	 */
	private ArrayList<String> allProgramIds = new ArrayList<String>();
	/**
	 * Date labels already added, used to reject a second header with the same text.
	 */
	private ArrayList<String> allDateSecs = new ArrayList<String>();
	/**
	 * Positions in allGames where separators were inserted, recorded at insertion time.
	 */
	private TreeSet mSeparatorsSet = new TreeSet();
	private ImageLoader imageLoader;

	public MainHotContentAdapter(Context cxt) {
		mContext = cxt;
		mLayoutInflater = LayoutInflater.from(cxt);
		imageLoader = new ImageLoader(cxt);
	}
	
	public void empty(){
		allGames.clear();
		allProgramIds.clear();
		allDateSecs.clear();
		mSeparatorsSet.clear();
		this.notifyDataSetChanged();
	}

	public void addItem(SimpleGame item) {
		// A game whose id is already present is ignored. Nothing is redrawn until
		// notifyDataSetChanged is called.
		if(!allProgramIds.contains(String.valueOf(item.getId()))){
			allGames.add(item);
			allProgramIds.add(String.valueOf(item.getId()));
		}
	}
	
	public void addFirstItem(SimpleGame item) {
		if(!allProgramIds.contains(String.valueOf(item.getId()))){
			// Inserting at the head shifts every existing entry in allGames down by one position.
			allGames.addFirst(item);
			allProgramIds.add(String.valueOf(item.getId()));
		}
	}

	public void addSeparatorItem(String item) {
		if (!allDateSecs.contains(item)){
			allDateSecs.add(item);
			allGames.add(item);
			// save separator position
			mSeparatorsSet.add(allGames.size() - 1);
		}
	}
	
	public void addFirstSeparatorItem(String item) {
		if (!allDateSecs.contains(item)){
			allDateSecs.add(item);
			allGames.addFirst(item);
			// save separator position
			mSeparatorsSet.add(allGames.size() - 1);
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	public int getCount() {
		return allGames.size();
	}

	public Object getItem(int position) {
		return allGames.get(position);
	}

	public long getItemId(int position) {
		// The row's position doubles as its id, so ids are not stable across inserts.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("getView " + position + " " + convertView);
		// A new row is inflated on every call and convertView is not reused.
		ListItemView listItemView = new ListItemView();
		View view = null;
		// Row kind is decided by the runtime type of the entry: a String is a header, anything
		// else is cast to SimpleGame.
		if (allGames.get(position) instanceof String) {
			view = mLayoutInflater.inflate(R.layout.game_date_section, null);
			listItemView.weekTitle = (TextView)view.findViewById(R.id.main_hot_title_week);
			view.setTag(listItemView);
			// The label must contain at least two space-separated parts, or indexing dateWeek[1]
			// throws. For "a b c" the header shows "a b".
			String[] dateWeek = ((String)allGames.get(position)).split(" ");
			listItemView.weekTitle.setText(dateWeek[0] + " " + dateWeek[1]);
		} else {
			view = mLayoutInflater.inflate(R.layout.item_hot_match, null);
			listItemView.tvMatchType = (TextView)view.findViewById(R.id.tv_new_type);
			listItemView.tvMatchTime = (TextView)view.findViewById(R.id.tv_match_time);
			listItemView.tvVs = (TextView)view.findViewById(R.id.tv_new_vs);
			listItemView.voteNum = (TextView)view.findViewById(R.id.vote_num);
			listItemView.tvsService = (TextView)view.findViewById(R.id.tv_new_tvs);
			view.setTag(listItemView);
			SimpleGame game = (SimpleGame) allGames.get(position);
			
			final int gameStatus = game.getStatus();
			listItemView.tvVs.setText(game.getName());
			listItemView.tvsService.setText(game.getSource());
			listItemView.tvMatchType.setText(game.getInfo());
			listItemView.voteNum.setText(ZbbUtils.getDigDesc(game.getDig()));
			
			final String timeName = game.getTimeName();
			// getTimeName must not return null. When it equals either of the two listed labels,
			// the time text is set to size 14.
			if(timeName.equals("正直播") || timeName.equals("已结束"))
				listItemView.tvMatchTime.setTextSize(14);
			listItemView.tvMatchTime.setText(timeName);
		}
		
		return view;
	}
	
	public final class ListItemView {
		public TextView weekTitle;
		public TextView tvVs;
		public TextView voteNum;
		public TextView tvsService;
		public ImageView tvMatchScore;
		public TextView dateTitle;
		public TextView tvMatchType;
		public TextView tvMatchTime;
	}

}

/*
 * Binds a RecyclerView of games, each row showing either two teams with logos and scores or, when
 * there is no home team name, the game's name. Data changes through add, addAll and clear, or
 * through the live list from getItems, and none of these notifies, so the caller must. On each
 * bind the alarm button receives a CustomTag with the game's id, alarm state, start time in
 * seconds, sids and names, which the shared alarm listener reads on click. The card listener gets
 * the row position through the card's tag, and a finished game hides the alarm button.
 */
package org.tortefen.sports.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.tortefen.sports.R;
import org.tortefen.sports.models.CustomTag;
import org.tortefen.sports.models.SimpleGame;
import org.tortefen.sports.utils.Utils;

/**
 * Match rows: time, league, teams with logos and scores (or the game's name), and the alarm
 * button, which carries a CustomTag and is selected when the game is subscribed. The card's tag
 * is the row position. Ids are the game ids, stable as sticky headers need.
 */
public class UnFinishedMatchAdapter extends RecyclerView.Adapter<UnFinishedMatchAdapter.ViewHolder> {
	private static final String TAG = "UnFinishedMatchAdapter";

	private Context mContext;
	private View.OnClickListener mOnAlarmClickListener;
	private View.OnClickListener mOnCardClickListener;
	private List<SimpleGame> mItems = new ArrayList<SimpleGame>();
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public UnFinishedMatchAdapter(Context context, View.OnClickListener onAlarmClickListener,
			View.OnClickListener onCardClickListener) {
		mContext = context;
		mOnAlarmClickListener = onAlarmClickListener;
		mOnCardClickListener = onCardClickListener;
		// With stable ids on, RecyclerView takes the ids from getItemId, so each game's id is
		// expected to be distinct within the list.
		setHasStableIds(true);
	}

	public void add(SimpleGame game) {
		mItems.add(game);
	}

	public void addAll(List<SimpleGame> games) {
		mItems.addAll(games);
	}

	public void clear() {
		mItems.clear();
	}

	public SimpleGame getItem(int position) {
		return mItems.get(position);
	}

	public List<SimpleGame> getItems() {
		// The live list, not a copy: changes made through it reach the rows without any
		// notification.
		return mItems;
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public long getItemId(int position) {
		return mItems.get(position).getId();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_unfinished_match, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		SimpleGame game = mItems.get(position);
		holder.time.setText(game.getTimeName());
		// Status 1 draws the time in the live colour; any other status uses dark grey.
		holder.time.setTextColor(game.getStatus() == 1 ? mContext.getResources().getColor(R.color.live_txt_color)
				: Color.parseColor("#222222"));
		holder.league.setText(game.getLegueDesc());
		// A null or empty home name counts as no teams, so the name line shows instead of the team
		// block.
		boolean hasTeams = game.getHomeName() != null && !game.getHomeName().equals("");
		holder.teams.setVisibility(hasTeams ? View.VISIBLE : View.GONE);
		holder.name.setVisibility(hasTeams ? View.GONE : View.VISIBLE);
		// Set even when hidden, with bold weight for important games.
		holder.name.setText(game.getName());
		holder.name.setTypeface(null, game.getIsImportant() ? Typeface.BOLD : Typeface.NORMAL);
		if (hasTeams) {
			holder.homeName.setText(game.getHomeName());
			holder.awayName.setText(game.getAwayName());
			holder.homeScore.setText(game.getHomeScore());
			holder.awayScore.setText(game.getAwayScore());
			mImageLoader.displayImage(game.getHomeLogo(), holder.homeLogo);
			mImageLoader.displayImage(game.getAwayLogo(), holder.awayLogo);
		}
		// Holds the position at bind time, so it is only current until rows move and the row is
		// bound again.
		holder.card.setTag(position);
		holder.card.setOnClickListener(mOnCardClickListener);

		CustomTag cTag = new CustomTag();
		cTag.id = game.getId();
		cTag.isAlarm = game.getIsAlarm();
		cTag.time = getStartSeconds(game.getTime());
		cTag.sid = game.getSid();
		cTag.name = game.getName();
		cTag.homeSid = game.getHomeTeam().getSid();
		cTag.awaySid = game.getGuestTeam().getSid();
		cTag.homeName = game.getHomeName();
		cTag.awayName = game.getAwayName();
		holder.alarm.setTag(cTag);
		holder.alarm.setSelected(game.getIsAlarm());
		holder.alarm.setText(game.getIsAlarm() ? R.string.match_alarm_on : R.string.match_alarm);
		holder.alarm.setOnClickListener(mOnAlarmClickListener);
		// A finished game has nothing left to be reminded of.
		holder.alarm.setVisibility(game.getStatus() == 2 ? View.GONE : View.VISIBLE);
		// Hidden on each bind so a recycled row never shows a loading indicator started for
		// another game.
		holder.alarmLoading.setVisibility(View.GONE);
	}

	/** The start time "yyyy-MM-dd HH:mm" in seconds since 1970, 0 when unreadable. */
	private Integer getStartSeconds(String time) {
		try {
			// Parsed in the default time zone, and the milliseconds are divided by 1000 before the
			// int cast, e.g. 1425780000000 becomes 1425780000.
			return (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time).getTime() / 1000);
		} catch (ParseException e) {
			Utils.printLog(TAG, "time " + time);
			return 0;
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		View card, teams;
		TextView time, league, name, homeName, awayName, homeScore, awayScore, alarm;
		ImageView homeLogo, awayLogo;
		View alarmLoading;

		public ViewHolder(View v) {
			super(v);
			card = v.findViewById(R.id.match_card);
			teams = v.findViewById(R.id.match_teams);
			time = (TextView) v.findViewById(R.id.match_time);
			league = (TextView) v.findViewById(R.id.match_league);
			name = (TextView) v.findViewById(R.id.match_name);
			homeName = (TextView) v.findViewById(R.id.match_home_name);
			awayName = (TextView) v.findViewById(R.id.match_away_name);
			homeScore = (TextView) v.findViewById(R.id.match_home_score);
			awayScore = (TextView) v.findViewById(R.id.match_away_score);
			homeLogo = (ImageView) v.findViewById(R.id.match_home_logo);
			awayLogo = (ImageView) v.findViewById(R.id.match_away_logo);
			alarm = (TextView) v.findViewById(R.id.alarm_btn);
			alarmLoading = v.findViewById(R.id.alarm_loading);
		}
	}
}

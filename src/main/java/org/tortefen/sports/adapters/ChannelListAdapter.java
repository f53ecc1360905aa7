/*
 * Shows the list handed to setChannels as a whole; the adapter keeps that list itself, not a copy.
 * Item ids are the channel ids. Each row shows the name, the number of TV links and a logo: the
 * built-in icon when the logo id is empty, otherwise an image whose url Utils.getThumbUrlBySid
 * builds from the logo id, with the icon as placeholder.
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
import org.tortefen.sports.models.GameChannel;
import org.tortefen.sports.utils.Utils;

/**
 * Rows of GameChannel: logo, name and the number of its TV links.
 */
public class ChannelListAdapter extends BaseAdapter {
	private static final String TAG = "ChannelListAdapter";
	private LayoutInflater mLayoutInflater;
	private List<GameChannel> mChannels = new ArrayList<GameChannel>();

	public ChannelListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setChannels(List<GameChannel> channels) {
		// Holds the caller's list, so changes the caller makes to it later show at the next
		// notify.
		mChannels = channels;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public GameChannel getItem(int position) {
		return mChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The channel id is the item id, so a click handler can use it without looking the channel
		// up.
		return mChannels.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mLayoutInflater.inflate(R.layout.item_channel, null);
		}
		GameChannel channel = mChannels.get(position);
		((TextView) v.findViewById(R.id.channel_name)).setText(channel.getName());
		((TextView) v.findViewById(R.id.channel_tv_count)).setText(channel.getTvList().size() + "个信号");
		ImageView logo = (ImageView) v.findViewById(R.id.channel_logo);
		// An empty logo id sets the icon directly, so a recycled row does not keep another
		// channel's logo.
		if (channel.getLogoId().equals("")) {
			logo.setImageResource(R.drawable.ic_channel_btn);
		} else {
			UrlImageViewHelper.setUrlDrawable(logo, Utils.getThumbUrlBySid(channel.getLogoId()),
					R.drawable.ic_channel_btn);
		}
		return v;
	}
}

/*
 * Backs a ListView of recommendation rows from its own copy of the item list, recycling row views
 * through a ViewHolder kept in each view's tag. The mutators change only that copy and never
 * notify the list, so the caller must call notifyDataSetChanged after a batch of changes. Each
 * bind fills the texts, maps the tag colour name to a colour resource, and either hides the
 * thumbnail or hands it to the shared ImageLoader with the given options.
 */
package org.tortefen.sports.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.R;
import org.tortefen.sports.models.RecommendItem;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * Rows of the recommend list: thumbnail, title, description, time and a coloured tag.
 */
public class MainRecommAdapter extends BaseAdapter {
	private static final String TAG = "MainRecommAdapter";

	private Context mContext;
	private LayoutInflater mInflater;
	private List<RecommendItem> mItems;
	private DisplayImageOptions mOptions;
	private boolean mHideThumb;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public MainRecommAdapter(Context context, List<RecommendItem> items, DisplayImageOptions options,
			boolean hideThumb) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Copied, so later changes to the caller's list do not reach the adapter; only the methods
		// below change the rows.
		mItems = new ArrayList<RecommendItem>(items);
		mOptions = options;
		mHideThumb = hideThumb;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public RecommendItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	/** Clears the rows without telling the list; the caller notifies after adding the new ones. */
	public void emptyNoRefresh() {
		mItems.clear();
	}

	public void addItem(RecommendItem item) {
		mItems.add(item);
	}

	/**
	 * Changes the data only, like the other mutators; an index outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public void setItem(int position, RecommendItem item) {
		mItems.set(position, item);
	}

	public void removeItem(int position) {
		mItems.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is given; its child views are stored in the
		// tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_main_recomm, parent, false);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.recomm_thumb);
			holder.title = (TextView) convertView.findViewById(R.id.recomm_title);
			holder.desc = (TextView) convertView.findViewById(R.id.recomm_desc);
			holder.time = (TextView) convertView.findViewById(R.id.recomm_time);
			holder.tag = (TextView) convertView.findViewById(R.id.recomm_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendItem item = mItems.get(position);
		holder.title.setText(item.getTitle());
		holder.desc.setText(item.getDesc());
		holder.time.setText(item.getTime());
		holder.tag.setText(item.getTag());
		holder.tag.setBackgroundColor(mContext.getResources().getColor(getTagColorRes(item.getTagColor())));
		// Both branches set visibility because a recycled row may carry the other state; with
		// thumbnails off the image is not requested at all.
		if (mHideThumb || !ZbbUtils.isLoadingThumbImg(mContext)) {
			holder.thumb.setVisibility(View.GONE);
		} else {
			holder.thumb.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(item.getThumb(), holder.thumb, mOptions);
		}
		return convertView;
	}

	/**
	 * The match is case-sensitive, and unknown names, including null, fall back to blue: "orange"
	 * gives the orange colour, "purple" gives blue.
	 */
	private int getTagColorRes(String tagColor) {
		if ("red".equals(tagColor)) {
			return R.color.poi_scene_primary_pink;
		} else if ("green".equals(tagColor)) {
			return R.color.poi_scene_primary_green;
		} else if ("orange".equals(tagColor)) {
			return R.color.poi_scene_primary_orange;
		}
		return R.color.poi_scene_primary_blue;
	}

	private static class ViewHolder {
		ImageView thumb;
		TextView title;
		TextView desc;
		TextView time;
		TextView tag;
	}
}

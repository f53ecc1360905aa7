/*
 * Feeds an ExpandableListView with categories: groupList holds the top-level rows and childList
 * holds, at the same index, the sub-categories of each group. Each group row shows the category
 * name, an icon loaded by URL from its image id, and a corner marker that appears only when the
 * group has children. Child rows show just the category name. Both lists are kept by reference
 * from the constructor, and every group index must have an entry in childList, or getGroupView and
 * getChildrenCount fail.
 */
package org.tortefen.sports.parser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.R;
import org.tortefen.sports.models.GameCategory;
import org.tortefen.sports.utils.ZbbUtils;

public class MainExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	public LayoutInflater mLayoutInflater;
	/**
	 * The empty initial lists are replaced by the constructor's arguments, so they are never used.
	 */
	private List<List<GameCategory>> childList = new ArrayList<List<GameCategory>>();
	private List<GameCategory> groupList = new ArrayList<GameCategory>();

	public MainExpandableListAdapter(Context mContext,
			List<List<GameCategory>> childList, List<GameCategory> groupList) {
		this.mContext = mContext;
		this.childList = childList;
		this.groupList = groupList;
		mLayoutInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public Object getChild(int groupPos, int childPos) {
		return this.childList.get(groupPos).get(childPos);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final ChildViewHolder viewholder = new ChildViewHolder();

		if (convertView == null) {
			// A new row is inflated only when there is no recycled view to reuse; otherwise the
			// old view is refilled in place.
			convertView = mLayoutInflater.inflate(R.layout.item_leagues, null);
		}

		viewholder.itemText = (TextView) convertView
				.findViewById(R.id.name);
		viewholder.iconView = (ImageView) convertView
				.findViewById(R.id.img);
		
		GameCategory childElem = childList.get(groupPos).get(childPos);
		
		// A null child skips the text update, so a recycled view keeps whatever name it showed
		// before.
		if (childElem != null) {
			viewholder.itemText.setText(childElem.getCategory());
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPos, boolean isExpanded, View convertView,
			ViewGroup parent) {
		final GroupViewHolder viewholder = new GroupViewHolder();

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_main_cat_list, null);
		}

		viewholder.itemText = (TextView) convertView
				.findViewById(R.id.cat_name);
		viewholder.iconView = (ImageView) convertView
				.findViewById(R.id.img);
		
		viewholder.cornerView = (ImageView) convertView
				.findViewById(R.id.img2);
		
		viewholder.itemText.setText(groupList.get(groupPos).getCategory());
		
		// The icon URL comes from ZbbUtils using the group's image id, and UrlImageViewHelper
		// loads it into the view.
		UrlImageViewHelper.setUrlDrawable(viewholder.iconView, ZbbUtils.getCatLogoUrlByImgId(groupList.get(groupPos).getImgId()));
		
		// corner marker only for groups that have children
		if(childList.get(groupPos).size() == 0) {
			// GONE rather than INVISIBLE, so the marker takes no space in groups without children.
			viewholder.cornerView.setVisibility(View.GONE);
		} else {
			viewholder.cornerView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Created anew on each getGroupView call; it only holds the looked-up views for that call.
	 */
	private class GroupViewHolder {
		public TextView itemText;
		public ImageView iconView;
		public ImageView cornerView;
	}

	private class ChildViewHolder {
		public TextView itemText;
		public ImageView iconView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected, so child click listeners fire for all of them.
		return true;
	}

}

/*
 * Shows a list of comment messages, with duplicates by id dropped, and turns taps on each row into
 * actions. getView builds each row from a CommentMessage. It tags three clickable areas with a
 * prefix plus the row position, and all rows share three listener objects. Each listener parses
 * the position back out of the tag and marks that message read. Depending on the area tapped, it
 * then opens a detail screen for the commented resource, sends a like request and bumps the local
 * count, or opens the reply screen. The listeners and getView all read the same msgList, so
 * positions must still match the list when a tap arrives.
 */
package org.tortefen.sports.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;

import org.tortefen.sports.CommentActivity;
import org.tortefen.sports.GalleryActivity;
import org.tortefen.sports.GameDetailActivity;
import org.tortefen.sports.NewsDetailActivity;
import org.tortefen.sports.R;
import org.tortefen.sports.VideoDetailActivity;
import org.tortefen.sports.asyntask.RefreshCountAsyncTask;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.models.CommentMessage;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;

public class MessageAdapter extends BaseAdapter {

	private static final String TAG = "ChatListAdapter";
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private LinkedList<CommentMessage> msgList = new LinkedList<CommentMessage>();
	/**
	 * Ids already added, used to reject duplicates. Only empty clears it.
	 */
	private ArrayList<Integer> msgIdsList = new ArrayList<Integer>();
	/**
	 * Set only by the two-argument constructor; it stays null with the one-argument one.
	 */
	private GameDbHandler dbHandler;

	public MessageAdapter(Context cxt) {
		mContext = cxt;
		mLayoutInflater = LayoutInflater.from(cxt);
	}

	public MessageAdapter(Context cxt, GameDbHandler gdh) {
		mContext = cxt;
		mLayoutInflater = LayoutInflater.from(cxt);
		this.dbHandler = gdh;
	}

	public int getCount() {
		return msgList.size();
	}

	public CommentMessage getItem(int position) {
		return msgList.get(position);
	}

	public long getItemId(int position) {
		// Unboxes the message id, so a null id would throw here.
		return msgList.get(position).getId();
	}

	public final class ViewHolder {
		public TextView itemDate;
		public TextView itemBehavior;
		public TextView itemContent;
		public TextView itemUsername;
		public TextView itemDig;
		public TextView itemResTitle;
		public TextView itemResCommCount;
		public TextView itemNewMsg;

		public View itemResArea;
		public View itemDigArea;
		public View itemReplyArea;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = new ViewHolder();
		// A fresh row is inflated on every call, ignoring convertView, so each row gets its own
		// holder and tags.
		View v = mLayoutInflater.inflate(R.layout.item_my_msg, null);

		viewHolder.itemDate = (TextView) v.findViewById(R.id.last_floor_date);
		viewHolder.itemUsername = (TextView) v.findViewById(R.id.last_floor_username);
		viewHolder.itemContent = (TextView) v.findViewById(R.id.last_floor_content);
		viewHolder.itemDig = (TextView) v.findViewById(R.id.dig_num);
		viewHolder.itemResTitle = (TextView) v.findViewById(R.id.res_title);
		viewHolder.itemResCommCount = (TextView) v.findViewById(R.id.res_commcount);
		viewHolder.itemBehavior = (TextView) v.findViewById(R.id.last_floor_behav);
		viewHolder.itemResArea = v.findViewById(R.id.res_area);
		viewHolder.itemDigArea = v.findViewById(R.id.dig_area);
		viewHolder.itemReplyArea = v.findViewById(R.id.reply_area);
		viewHolder.itemNewMsg = (TextView) v.findViewById(R.id.new_msg);

		// Tags take the form "prefix_position". For example "res_3" lets a listener recover
		// position 3 from the text after the first underscore.
		viewHolder.itemResArea.setTag("res_" + position);
		viewHolder.itemReplyArea.setTag("reply_" + position);
		viewHolder.itemDigArea.setTag("dig_" + position);

		CommentMessage post = msgList.get(position);
		viewHolder.itemDate.setText(post.getTime());
		viewHolder.itemUsername.setText(post.getUserName());
		String content = post.getContent();
		// A quoted reply is appended inline. Content "hi" replying to user "u" who wrote "ok"
		// shows "hi //@u ok".
		if (post.getReply() != null)
			content += " //@" + post.getReply().getUserName() + " " + post.getReply().getContent();
		viewHolder.itemContent.setText(content);
		// getGood must be non-null; its value is the like count shown.
		viewHolder.itemDig.setText(post.getGood().toString());
		viewHolder.itemResTitle.setText(post.getResName());
		viewHolder.itemResCommCount.setText(post.getResTime());
		viewHolder.itemBehavior.setText("回复了你的评论");

		viewHolder.itemResArea.setOnClickListener(onResAreaClickListener);
		viewHolder.itemDigArea.setOnClickListener(onDigAreaClickListener);
		viewHolder.itemReplyArea.setOnClickListener(onReplyAreaClickListener);
		if (post.isRead()) {
			viewHolder.itemNewMsg.setVisibility(View.GONE);
		} else {
			viewHolder.itemNewMsg.setVisibility(View.VISIBLE);
		}

		// An empty resource sid hides the resource area, so no resource tap can happen for that
		// row. getResSid must not be null.
		if (post.getResSid().equals(""))
			viewHolder.itemResArea.setVisibility(View.GONE);
		else
			viewHolder.itemResArea.setVisibility(View.VISIBLE);

		// The selected state records whether this message was already liked. The like listener
		// reads it back from the view.
		if (post.isLight())
			viewHolder.itemDig.setSelected(true);
		else
			viewHolder.itemDig.setSelected(false);

		return v;

	}

	private android.view.View.OnClickListener onResAreaClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View clickedView) {
			Utils.printLog(TAG, "onResAreaClickListener");
			String key = (String)clickedView.getTag();
			// Everything after the first underscore is the position, which Integer.parseInt turns
			// back into an index.
			String position = key.substring(key.indexOf("_") + 1);
			refreshOneCommentToReaded(Integer.parseInt(position));
			CommentMessage cm = msgList.get( Integer.parseInt(position) );
			
			// A resource type matching none of the four branches does nothing beyond marking the
			// message read.
			if(cm.getResType().equals("video")){
				Bundle bundle = new Bundle();
				bundle.putString("video_sid", cm.getResSid());// 视频ID
				bundle.putString("video_name", cm.getResName());
				Intent in = new Intent(mContext, VideoDetailActivity.class);
				in.putExtras(bundle);
				mContext.startActivity(in);
			}else if(cm.getResType().equals("article")){
				Bundle bundle = new Bundle();
				bundle.putString("news_sid", cm.getResSid());// 新闻ID
				// The comment count is always passed as 0 from here.
				bundle.putInt("news_comm_count", 0);// 评论数
				Intent in = new Intent(mContext, NewsDetailActivity.class);
				in.putExtras(bundle);
				mContext.startActivity(in);
			}else if(cm.getResType().equals("photo")){
				Bundle bundle = new Bundle();
				bundle.putString("album_sid", cm.getResSid());// 图片ID
				bundle.putString("album_name", cm.getResName());
				Intent in = new Intent(mContext, GalleryActivity.class);
				in.putExtras(bundle);
				mContext.startActivity(in);
			}else if(cm.getResType().equals("program")){
				Bundle bundle = new Bundle();
				// The game is identified by its sid here, with the numeric id fixed at "0".
				bundle.putString("game_id", "0");
				bundle.putString("game_sid", cm.getResSid());
				bundle.putString("game_name", cm.getResName());
				Intent in = new Intent(mContext, GameDetailActivity.class);
				in.putExtras(bundle);
				mContext.startActivity(in);
			}
		}
	};
	
	private android.view.View.OnClickListener onDigAreaClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View clickedView) {
			
			// Looks up dig_num inside the tapped dig area, so that view must sit within the dig
			// area layout.
			TextView lightBuldView = (TextView)clickedView.findViewById(R.id.dig_num);
			String key = (String)clickedView.getTag();
			String position = key.substring(key.indexOf("_") + 1);
			refreshOneCommentToReaded(Integer.parseInt(position));
			// An already selected view means the message is liked, so only a toast is shown and no
			// request is sent.
			if(lightBuldView.isSelected()){
				Toast.makeText(mContext, "已经亮过本评论了", Toast.LENGTH_SHORT).show();
			}else{
				CommentMessage cm = msgList.get( Integer.parseInt(position) );
				RefreshCountAsyncTask rct = new RefreshCountAsyncTask(mContext);
				// The request URL carries the message id, the item sid and a jsonp parameter. The
				// local state below is changed straight away, without waiting for the task's
				// result.
				rct.execute(Config.SUPPORT_COMM_URL+"?post="+cm.getId()+"&item="+cm.getItemSid()+"&jsonp=mobile_jsonp");
				Utils.printLog(TAG, "setSelected");
				cm.setLight(true);
				// Raises the local count by one. notifyDataSetChanged then rebuilds the rows so
				// the new count and selected state appear.
				cm.setGood(cm.getGood() + 1);
				Utils.printLog(TAG, "lightBuldView.isSelected " + lightBuldView.isSelected());
				notifyDataSetChanged();
				Utils.printLog(TAG, "lightBuldView getText " + lightBuldView.getText().toString());
				Toast.makeText(mContext, "点亮成功", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private android.view.View.OnClickListener onReplyAreaClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Utils.printLog(TAG, "onReplyAreaClickListener");
			String key = (String)v.getTag();
			String position = key.substring(key.indexOf("_") + 1);
			refreshOneCommentToReaded(Integer.parseInt(position));
			CommentMessage cm = msgList.get( Integer.parseInt(position) );
			
			Bundle bundle = new Bundle();
			bundle.putString("commSid", cm.getItemSid());
			// getId must be non-null, since toString is called on it.
			bundle.putString("replyId", cm.getId().toString());
			bundle.putString("replyCont", cm.getContent());
			bundle.putString("replyUser", cm.getUserName());
			Intent in = new Intent(mContext, CommentActivity.class);
			in.putExtras(bundle);
			mContext.startActivity(in);
			
		}
		
	};
	
	public void addItem(CommentMessage grp) {
		// Linear search over the stored ids. A repeated id is ignored, and the list is not redrawn
		// until notifyDataSetChanged is called.
		if (!msgIdsList.contains(grp.getId())) {
			msgList.add(grp);
			msgIdsList.add(grp.getId());
		}
	}

	public void addFirstItem(CommentMessage grp) {
		if (!msgIdsList.contains(grp.getId())) {
			// Puts the message at the top, shifting the positions of all existing rows by one.
			msgList.addFirst(grp);
			msgIdsList.add(grp.getId());
		}
	}

	public void empty() {
		msgList.clear();
		msgIdsList.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Sets the read flag and redraws, so getView then hides the new-message marker. Each click
	 * listener calls this before acting. The index must be within range of msgList.
	 */
	public void refreshOneCommentToReaded(int index){
		CommentMessage cm = getItem(index);
		cm.setRead(true);
		notifyDataSetChanged();
	}

}

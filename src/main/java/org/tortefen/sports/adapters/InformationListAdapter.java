/*
 * Adapts a list of GameVideo items to rows showing title, page-view count and length. The
 * thumbnail is loaded from its URL through UrlImageViewHelper only when ZbbUtils.isLoadingThumbImg
 * allows it. setVideoHighData and empty replace or clear the data and refresh the view. addItem
 * and addFirstItem only change the list, so the owner must call notifyDataSetChanged afterwards.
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

import java.util.LinkedList;
import java.util.List;

import org.tortefen.sports.R;
import org.tortefen.sports.models.GameVideo;
import org.tortefen.sports.utils.ImageLoader;
import org.tortefen.sports.utils.ZbbUtils;

public class InformationListAdapter extends BaseAdapter {
  private static final String TAG = "InformationListAdapter";
  private ImageLoader imageLoader;
  private Context mContext;
  private List<GameVideo> gList = new LinkedList<GameVideo>();
  private LayoutInflater mLayoutInflater;

  public InformationListAdapter(Context c) {
    this.mContext = c;
    mLayoutInflater = LayoutInflater.from(mContext);
    imageLoader = new ImageLoader(c);
  }

  public void empty() {
    gList.clear();
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return gList.size();
  }

  @Override
  public GameVideo getItem(int pos) {
    return gList.get(pos);
  }

  @Override
  public long getItemId(int pos) {
    // The id comes from the video rather than the position, so an item keeps the same id when
    // others are inserted before it.
    return gList.get(pos).getId().intValue();
  }

  /**
   * Adopts the given list itself, so later changes by the caller show through.
   */
  public void setVideoHighData(List<GameVideo> result) {
    this.gList = result;
    notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = new ViewHolder();
    View vi = convertView;
    // Recycled rows are reused, and the text fields below are rewritten for each position.
    if (convertView == null) {
      vi = mLayoutInflater.inflate(R.layout.item_list_video, null);
    }
    viewHolder.itemTitle = (TextView) vi.findViewById(R.id.infor_item_title);
    viewHolder.itemComment = (TextView) vi
        .findViewById(R.id.infor_item_comment);
    viewHolder.itemImg = (ImageView) vi
        .findViewById(R.id.infor_item_img);
    viewHolder.videoLength = (TextView) vi
        .findViewById(R.id.infor_time_length);

    GameVideo gameVideo = gList.get(position);
    viewHolder.itemTitle.setText(gameVideo.getName());
    // The page-view count is converted to text before display, so it is not treated as a string
    // resource id.
    viewHolder.itemComment.setText(String.valueOf(gameVideo.getPageView()));
    viewHolder.videoLength.setText(gameVideo.getLength());
    /**
     * Load thumb image
     */
    if (ZbbUtils.isLoadingThumbImg(mContext))
      UrlImageViewHelper.setUrlDrawable(viewHolder.itemImg,
          gameVideo.getThumbUrl());

    return vi;
  }

  public void addItem(GameVideo gv) {
    gList.add(gv);
  }

  /**
   * Works only while gList is a LinkedList, as the initial list is; a list passed to
   * setVideoHighData must be one too.
   */
  public void addFirstItem(GameVideo gv) {
    ((LinkedList<GameVideo>) gList).addFirst(gv);
  }

  /**
   * getView fills only itemTitle, itemComment, itemImg and videoLength.
   */
  public final class ViewHolder {
    public TextView itemTitle;
    public TextView itemComment;
    public TextView itemTime;
    public ImageView itemImg;
    public TextView videoTitleText;
    public TextView videoTime;
    public TextView videoLength;
  }
}

/*
 * Backs an expandable list in which zuList supplies the group titles and yuanList supplies each
 * group's child strings. yuan_biaozhiList holds one selection flag per child, and each flag draws
 * a selected or unselected radio image. The adapter only reads these lists, so selection changes
 * are made in the caller's lists and appear when rows are redrawn. Group and child views are
 * recycled through view holders kept in each view's tag.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class jiShiXiangQingXuanZeKeMuBaseAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> zuList;
	private List<List<String>> yuanList;
	/**
	 * Must have the same shape as yuanList, one flag per child in each group. A shorter inner list
	 * throws IndexOutOfBoundsException in getChildView.
	 */
	private List<List<Boolean>> yuan_biaozhiList;

	public jiShiXiangQingXuanZeKeMuBaseAdapter(Context mContext, List<String> zuList, List<List<String>> yuanList,
			List<List<Boolean>> yuan_biaozhiList) {
		super();
		this.mContext = mContext;
		this.zuList = zuList;
		this.yuanList = yuanList;
		this.yuan_biaozhiList = yuan_biaozhiList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return yuanList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only the child's index, so the same ids repeat in every group.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// yuanList must have at least as many inner lists as zuList has entries, because every
		// group index is looked up here.
		return yuanList.get(groupPosition).size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHodlerYuan viewHYuan;
		//第一步：初始化
		if (convertView == null) {
			viewHYuan = new ViewHodlerYuan();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tongjixuanzecheliang2, null);
			viewHYuan.yuan_textView = (TextView) convertView.findViewById(R.id.item_tongjixuanzecheliang2_textview);
			viewHYuan.yuan_imageView = (ImageView) convertView.findViewById(R.id.item_tongjixuanzecheliang2_image);
			convertView.setTag(viewHYuan);
		} else {
			viewHYuan = (ViewHodlerYuan) convertView.getTag();
		}
		//第二步：设置值
		viewHYuan.yuan_textView.setText(yuanList.get(groupPosition).get(childPosition));
		// Comparing the Boolean with == true unboxes it, so a null flag throws
		// NullPointerException. Both branches set an image so that a recycled row never keeps the
		// previous child's radio state.
		if (yuan_biaozhiList.get(groupPosition).get(childPosition) == true) {
			viewHYuan.yuan_imageView.setImageResource(R.drawable.radioselected);
		} else {
			viewHYuan.yuan_imageView.setImageResource(R.drawable.radiounselected);
		}
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return zuList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return zuList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHoddlerZu viewHZu;
		//第一步：初始化
		if (convertView == null) {
			viewHZu = new ViewHoddlerZu();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expandablelistview_zu, null);
			viewHZu.zu_textView = (TextView) convertView.findViewById(R.id.item_expandablelistview_zu_textview);
			viewHZu.zu_textView2 = (TextView) convertView.findViewById(R.id.item_expandablelistview_zu_data);
			convertView.setTag(viewHZu);
		} else {
			viewHZu = (ViewHoddlerZu) convertView.getTag();
		}
		
		//第二步：设置值
		viewHZu.zu_textView.setText(zuList.get(groupPosition));
		// The second text view is hidden on every call, so a recycled group view also stays
		// hidden.
		viewHZu.zu_textView2.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Returning false tells the list that ids may change between data updates, which matches
		// ids that are plain indexes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, so every child tap reaches the list's child click handling.
		return true;
	}

	// zu的ViewHodder用来记录其中的控件对象
	class ViewHoddlerZu {
		TextView zu_textView2;
		TextView zu_textView;
	}

	// yuan的ViewHolder用来记录其中的控件对象
	class ViewHodlerYuan {
		TextView yuan_textView;
		ImageView yuan_imageView;
	}

}

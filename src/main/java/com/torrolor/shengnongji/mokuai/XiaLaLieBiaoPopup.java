/*
 * A drop-down menu of ActionItem rows. addAction appends items, and row positions follow the order
 * of those calls. show binds a fresh adapter over the current list and opens the popup below the
 * given view. A row tap dismisses the popup, then hands the item and its index to the registered
 * listener.
 */
package com.torrolor.shengnongji.mokuai;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.dalterix.R;

/**
 * 标题栏右上角的下拉列表
 */
public class XiaLaLieBiaoPopup extends PopupWindow
{
	private Context mContext;
	private ListView mListView;
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public XiaLaLieBiaoPopup(Context context, int width, int height)
	{
		super(context);
		this.mContext = context;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// A transparent background drawable, with the outside-touchable and focusable flags set
		// above, lets a tap outside the menu or the back key close it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(LayoutInflater.from(context).inflate(R.layout.xiala_popup, null));
		mListView = (ListView) getContentView().findViewById(R.id.xiala_popup_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Dismisses first, so the menu is already closed when the listener runs; with no
				// listener set, a tap only closes the menu.
				dismiss();
				if (mItemOnClickListener != null)
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
			}
		});
	}

	public void show(View view)
	{
		mListView.setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return mActionItems.size();
			}

			@Override
			public Object getItem(int position)
			{
				return mActionItems.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Recycled rows are reused; the root of the item layout must be a TextView for
				// this cast to hold.
				TextView textView = (TextView) (convertView != null ? convertView
						: LayoutInflater.from(mContext).inflate(R.layout.xiala_popup_item, parent, false));
				ActionItem item = mActionItems.get(position);
				textView.setText(item.mTitle);
				textView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
				return textView;
			}
		});
		showAsDropDown(view);
	}

	public void addAction(ActionItem action)
	{
		// Null items are ignored, so they never shift the positions the listener receives.
		if (action != null)
			mActionItems.add(action);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener)
	{
		this.mItemOnClickListener = onItemOnClickListener;
	}

	public static interface OnItemOnClickListener
	{
		public void onItemClick(ActionItem item, int position);
	}
}

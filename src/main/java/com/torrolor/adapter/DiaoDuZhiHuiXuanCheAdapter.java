/*
 * Shows a two-level expandable list in which every group and child row carries a radio-style image
 * for its selected state. Titles come from groupList and childList. Selection flags come from the
 * parallel lists groupListClick and childListClick, which must match the titles in shape, one flag
 * per title. The adapter only reads the flags on each bind, so whoever changes them must refresh
 * the adapter for the images to follow. Rows reuse recycled views through small holder objects
 * stored as view tags.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class DiaoDuZhiHuiXuanCheAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> groupList;
    private List<List<String>> childList;
    /**
     * Holds one flag per group, indexed like groupList; true shows the selected image.
     */
    private List<Boolean> groupListClick;
    /**
     * Holds, for each group, one flag per child, indexed like childList.
     */
    private List<List<Boolean>> childListClick;
    public DiaoDuZhiHuiXuanCheAdapter(Context mContext,List<String> groupList,List<List<String>> childList,List<Boolean> groupListClick,List<List<Boolean>> childListClick){
        this.mContext=mContext;
        this.groupList=groupList;
        this.childList=childList;
        this.groupListClick=groupListClick;
        this.childListClick=childListClick;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHodlerChild viewChild;
        // A recycled view already holds its child holder as a tag, so findViewById runs once per
        // inflated view.
        if (convertView==null){
            viewChild=new ViewHodlerChild();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_diaoduxuanche2, null);
            viewChild.child_image = (ImageView) convertView.findViewById(R.id.item_diaoduxuanche2_image);
            viewChild.child_text = (TextView) convertView.findViewById(R.id.item_diaoduxuanche2_textview);
            convertView.setTag(viewChild);
        }else {
            viewChild=(ViewHodlerChild) convertView.getTag();
        }
        viewChild.child_text.setText(childList.get(groupPosition).get(childPosition));
        // The image is set in both branches, so a recycled view never keeps the previous row's
        // selection image.
        if(childListClick.get(groupPosition).get(childPosition)){
            viewChild.child_image.setImageResource(R.drawable.radioselected_diaodu);
        }else{
            viewChild.child_image.setImageResource(R.drawable.radiounselected_diaodu);
        }

        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHodlerGroup viewGroup;
        if (convertView==null){
            viewGroup=new ViewHodlerGroup();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.item_diaoduxuanche1, null);
            viewGroup.group_image=(ImageView) convertView.findViewById(R.id.item_diaoduxuanche1_image);
            viewGroup.group_text=(TextView) convertView.findViewById(R.id.item_diaoduxuanche1_textview);
            convertView.setTag(viewGroup);
        }else {
            viewGroup=(ViewHodlerGroup) convertView.getTag();
        }
        viewGroup.group_text.setText(groupList.get(groupPosition));
        if (groupListClick.get(groupPosition)){
            viewGroup.group_image.setImageResource(R.drawable.radioselected_diaodu);
        }else{
            viewGroup.group_image.setImageResource(R.drawable.radiounselected_diaodu);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be clicked and reported to the list's child click
        // listener.
        return true;
    }

    /**
     * Caches a group row's views so findViewById runs only when a row is first inflated.
     */
    class ViewHodlerGroup{
        ImageView group_image;
        TextView  group_text;
    }
    class ViewHodlerChild{
        ImageView child_image;
        TextView  child_text;
    }
}

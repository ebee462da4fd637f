/*
 * Holds one popup row's label and icon, with the drawable resolved once from its resource id at
 * construction.
 */
package com.torrolor.shengnongji.mokuai;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 下拉列表的一项:图标和文字
 */
public class ActionItem
{
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, String title, int drawableId)
	{
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}

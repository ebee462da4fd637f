/*
 * Adds one extra entry to the popup menu through the parent's hooks and handles only the selection
 * of that entry.
 */
package com.torrolor.shengnongji.mokuai;

import android.content.Intent;
import android.os.Bundle;

import com.example.dalterix.R;
import com.torrolor.shengnongji.mokuai.wnt.WntActivity;

/**
 * 功能模块页面(16号、新7号以外的服务器):与MoKuaiSSHActivity相同,
 * 下拉菜单另有"WNT设备",带着省市县、作业农具和农具编号打开WNT设备查询。
 */
public class MoKuaiActivity extends MoKuaiSSHActivity
{
	@Override
	protected void addXiaLaActions(XiaLaLieBiaoPopup popup)
	{
		popup.addAction(new ActionItem(this, "WNT设备", R.drawable.wnt));
	}

	@Override
	protected void onXiaLaAction(int position)
	{
		// Index 4 is the one entry this class handles; any other index does nothing in this
		// override.
		if (position == 4)
		{
			Intent intent = new Intent(this, WntActivity.class);
			// The inherited maps are wrapped in the Serializable holders because
			// Bundle.putSerializable takes only Serializable values.
			serMap.setMap(shengMap);
			serMapTwo.setMap(zuonongMap);
			serMapThree.setMap(bianhaoMap);
			Bundle bundle = new Bundle();
			bundle.putSerializable("shengshixian", serMap);
			bundle.putSerializable("zuoyenongju", serMapTwo);
			bundle.putSerializable("nongjubianhao", serMapThree);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}

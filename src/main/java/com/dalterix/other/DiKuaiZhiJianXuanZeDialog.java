/*
 * Dialog built around a fixed layout holding a radio group plus confirm and cancel buttons. The
 * constructor inflates the layout, keeps the three widgets, then sets that view and the title.
 * Callers read the choice through getRadioGroup and attach click handlers with the two setters.
 * Dismissing is left to those listeners.
 */
package com.dalterix.other;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.example.dalterix.R;

public class DiKuaiZhiJianXuanZeDialog extends Dialog{
	private Button button_queding,button_quxiao;
	private RadioGroup radioGroup;
	
	public DiKuaiZhiJianXuanZeDialog(Context context,String title) {
		super(context);
		View vv = LayoutInflater.from(context).inflate(R.layout.dikuaizhijianxuanzedialog, null);
		radioGroup = (RadioGroup) vv.findViewById(R.id.dikuaizhijianxuanzedialog_radiogroup);
		button_queding = (Button) vv.findViewById(R.id.dikuaizhijianxuanzedialog_button_queding);
		button_quxiao = (Button) vv.findViewById(R.id.dikuaizhijianxuanzedialog_button_quxia0);
		// Calls super because the setContentView overrides below do nothing.
		super.setContentView(vv);
		super.setTitle(title);
	}
	
	/**
	 * Exposes the group itself, so callers read getCheckedRadioButtonId or add their own change
	 * listener.
	 */
	public RadioGroup getRadioGroup(){
		return radioGroup;
	}
	/**
	 * @param lister 确认点击事件
	 */
	public void setOnPositiveListener(android.view.View.OnClickListener lister){
		button_queding.setOnClickListener(lister);
	}
	public void setOnNegativeListener(android.view.View.OnClickListener lister){
		button_quxiao.setOnClickListener(lister);
	}

	// 内容视图已在构造中固定，外部设置无效
	@Override
	public void setContentView(int layoutResID) {
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
	}

	@Override
	public void setContentView(View view) {
	}
}

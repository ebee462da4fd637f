/*
 * Presents a radio-group choice under a caller-supplied title with confirm and cancel buttons. The
 * constructor inflates the layout and keeps the three widgets. setOnPositiveListener and
 * setOnNegativeListener each replace any handler set earlier on their button, and dismissing the
 * dialog is left to those handlers.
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

public class TongYongBanZhiJianXuanZeDialog extends Dialog{
	private RadioGroup radioGroup;
	private Button button_queding;
	private Button button_quxiao;
	
	public TongYongBanZhiJianXuanZeDialog(Context context,String title) {
		super(context);
		View vv = LayoutInflater.from(context)
				.inflate(R.layout.tongyongbanzhijianxuanzedialog, null);
		// findViewById searches only this inflated tree and returns null for an id it lacks; in
		// that case the listener setters below would throw.
		radioGroup=vv.findViewById(R.id.tongyongbanzhijianxuanzedialog_radiogroup);
		button_queding=vv.findViewById(R.id.tongyongbanzhijianxuanzedialog_button_queding);
		button_quxiao=vv.findViewById(R.id.tongyongbanzhijianxuanzedialog_button_quxia0);
		super.setContentView(vv);
		super.setTitle(title);
	}
	
	public RadioGroup getRadioGroup() {
		return radioGroup;
	}
	
	public void setOnPositiveListener(View.OnClickListener lister)
	{
		button_queding.setOnClickListener(lister);
	}
	
	public void setOnNegativeListener(View.OnClickListener lister)
	{
		button_quxiao.setOnClickListener(lister);
	}

	// The content view is fixed in the constructor; callers cannot replace it.
	@Override
	public void setContentView(int layoutResID) {}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {}

	@Override
	public void setContentView(View view) {}
	
}

/*
 * Shows a dialog for typing a reply, inflated from a layout holding one text field and two
 * buttons. The constructor installs that view through the superclass, because this class's own
 * setContentView overrides do nothing. Callers read the typed text through getEditHuiFu and attach
 * click handlers to the buttons. Nothing here dismisses the dialog on a click.
 */
package com.torrolor.other;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.dalterix.R;

public class DiaoDuHuiFuDialog extends Dialog 
{
	
	private Button button_queding;
	private Button button_quxiao;
	private EditText edit_huifu;
	

	public DiaoDuHuiFuDialog(Context context)
	{
		super(context);
		View vv = LayoutInflater.from(context).inflate(R.layout.diaoduhuifudialog, null);
		edit_huifu=(EditText)vv.findViewById(R.id.diaoduhuifudialog_edit);
		button_queding=(Button)vv.findViewById(R.id.diaoduhuifudialog_button_queding);
		button_quxiao=(Button)vv.findViewById(R.id.diaoduhuifudialog_button_quxiao);
		
		// The super call is required, since the local overrides are empty and would discard the
		// view.
		super.setContentView(vv);
		super.setTitle("输入回复信息:");
	}

	// 以下重写使外部无法替换对话框的内容视图
	@Override
	public void setContentView(View view,ViewGroup.LayoutParams params)
	{
	}

	@Override
	public void setContentView(int layoutResID)
	{
	}

	@Override
	public void setContentView(View view)
	{
	}

	public EditText getEditHuiFu()
	{
		return edit_huifu;
	}
	
	public void setOnPositiveListener(View.OnClickListener lister)
	{
		// Each button holds one listener, so a later call replaces the earlier one.
		button_queding.setOnClickListener(lister);
	}

	public void setOnNegativeListener(View.OnClickListener lister)
	{
		button_quxiao.setOnClickListener(lister);
	}
}

/*
 * Shows a titled dialog holding one text field and two buttons, inflated from a fixed layout in
 * the constructor. Callers read the typed text through getEditKouLing and attach their own
 * handlers to the confirm and cancel buttons. The dialog sets no click handlers itself, so neither
 * button closes it unless the caller's listener does.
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

public class WntKouLingDialog extends Dialog {

	private Button button_queding,button_quxiao;
	private EditText edit_kouling;
	public WntKouLingDialog(Context context) {
		super(context);
		View vv = LayoutInflater.from(context).inflate(R.layout.wntkoulingdialog_njcx, null);
		edit_kouling = (EditText) vv.findViewById(R.id.wntkoulingdialog_editkouling);
		button_queding = (Button) vv.findViewById(R.id.wntkoulingdialog_button_queding);
		button_quxiao = (Button) vv.findViewById(R.id.wntkoulingdialog_button_quxiao);
		super.setContentView(vv);
		super.setTitle("请输入口令");
	}
	
	public EditText getEditKouLing() {
		return edit_kouling;
	}
	public void setOnPositiveListener(View.OnClickListener lister) {
		button_queding.setOnClickListener(lister);
	}
	public void setOnNegativeListener(View.OnClickListener lister) {
		button_quxiao.setOnClickListener(lister);
	}
	
	/**
	 * Empty overrides keep external setContentView calls from replacing the constructor's layout,
	 * so the constructor calls the super versions directly.
	 */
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

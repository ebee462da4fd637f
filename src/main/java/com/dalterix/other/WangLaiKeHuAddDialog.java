/*
 * Collects five text entries in a dialog with a fixed title and confirm and cancel buttons. The
 * constructor inflates one layout and keeps its five fields and two buttons. getEdit1 through
 * getEdit5 return those live fields, so a confirm-button listener reads their current text, and
 * closing the dialog is up to that listener.
 */
package com.dalterix.other;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.dalterix.R;

public class WangLaiKeHuAddDialog extends Dialog{
	private EditText edit1;
	private EditText edit2;
	private EditText edit3;
	private EditText edit4;
	private EditText edit5;
	private Button button_queding;
	private Button button_quxiao;
	
	public WangLaiKeHuAddDialog(Context context) {
		super(context);
		View vv = LayoutInflater.from(context)
				.inflate(R.layout.duogeedittext_khmcdialog, null);
		edit1=vv.findViewById(R.id.duogeedittextdialog_edit1);
		edit2=vv.findViewById(R.id.duogeedittextdialog_edit2);
		edit3=vv.findViewById(R.id.duogeedittextdialog_edit3);
		edit4=vv.findViewById(R.id.duogeedittextdialog_edit4);
		edit5=vv.findViewById(R.id.duogeedittextdialog_edit5);
		// These button ids also appear in other dialog layouts, which causes no clash because
		// lookups cover only the view just inflated.
		button_queding=vv.findViewById(R.id.wntkoulingdialog_button_queding);
		button_quxiao=vv.findViewById(R.id.wntkoulingdialog_button_quxiao);
		// The view is installed through super, since this class's setContentView overrides are
		// empty.
		super.setContentView(vv);
		super.setTitle("往来客户:");
	}
	
	public EditText getEdit1() {
		return edit1;
	}
	public EditText getEdit2() {
		return edit2;
	}
	public EditText getEdit3() {
		return edit3;
	}
	public EditText getEdit4() {
		return edit4;
	}
	public EditText getEdit5() {
		return edit5;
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

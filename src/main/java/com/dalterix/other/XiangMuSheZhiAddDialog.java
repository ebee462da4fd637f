/*
 * Gathers three text entries plus two extra buttons, startTBu and endTBu, in a dialog with a fixed
 * title and confirm and cancel buttons. No handler is set on startTBu or endTBu here, so callers
 * get them through getButton1 and getButton2 and wire them up. Likewise, the confirm listener
 * reads the three fields and decides when to dismiss.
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

public class XiangMuSheZhiAddDialog extends Dialog{
	private EditText edit1;
	private EditText edit2;
	private EditText edit3;
	private Button startTBu;
	private Button endTBu;
	private Button button_queding;
	private Button button_quxiao;
	
	public XiangMuSheZhiAddDialog(Context context) {
		super(context);
		View vv = LayoutInflater.from(context)
				.inflate(R.layout.duogeedittext_xmszdialog, null);
		edit1=vv.findViewById(R.id.duogeedittextdialog_edit1);
		edit2=vv.findViewById(R.id.duogeedittextdialog_edit2);
		edit3=vv.findViewById(R.id.duogeedittextdialog_edit3);
		startTBu=vv.findViewById(R.id.duogeedittext_xmszdialog_starttimeBu);
		endTBu=vv.findViewById(R.id.duogeedittext_xmszdialog_endtimeBu);
		button_queding=vv.findViewById(R.id.wntkoulingdialog_button_queding);
		button_quxiao=vv.findViewById(R.id.wntkoulingdialog_button_quxiao);
		// super is needed because this class's own setContentView does nothing.
		super.setContentView(vv);
		super.setTitle("项目设置:");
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
	/**
	 * Returns startTBu, and getButton2 returns endTBu. Because these are the live widgets, the
	 * caller can attach a click handler and change the button's text.
	 */
	public Button getButton1() {
		return startTBu;
	}
	
	public Button getButton2() {
		return endTBu;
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

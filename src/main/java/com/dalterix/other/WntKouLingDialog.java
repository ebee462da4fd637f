/*
 * Asks for one line of text in a dialog with a fixed title and confirm and cancel buttons. The
 * caller gets the field from getEditKouLing, sets handlers with the two listener setters, and
 * reads the text when confirm is clicked. The dialog stays open until a handler dismisses it.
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

public class WntKouLingDialog extends Dialog{
	private EditText edit_kouling;
	private Button button_queding;
	private Button button_quxiao;
	
	public WntKouLingDialog(Context context) {
		super(context);
		View vv = LayoutInflater.from(context)
				.inflate(R.layout.wntkoulingdialog, null);
		edit_kouling=vv.findViewById(R.id.wntkoulingdialog_editkouling);
		button_queding=vv.findViewById(R.id.wntkoulingdialog_button_queding);
		button_quxiao=vv.findViewById(R.id.wntkoulingdialog_button_quxiao);
		// Must go through super, because the overrides below swallow every setContentView call
		// made on this class.
		super.setContentView(vv);
		super.setTitle("回复:");
	}
	
	public EditText getEditKouLing() {
		return edit_kouling;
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

/*
 * Asks for one text entry, using the same layout and ids as WntKouLingDialog but with a title
 * chosen by the caller. The caller reads the field from getEditKouLing and attaches handlers to
 * confirm and cancel. Neither button closes the dialog on its own.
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

public class ZuoYeLeiBieAddDialog extends Dialog{
	private EditText edit_kouling;
	private Button button_queding;
	private Button button_quxiao;
	
	public ZuoYeLeiBieAddDialog(Context context,String dialogTitle) {
		super(context);
		View vv = LayoutInflater.from(context)
				.inflate(R.layout.wntkoulingdialog, null);
		edit_kouling=vv.findViewById(R.id.wntkoulingdialog_editkouling);
		button_queding=vv.findViewById(R.id.wntkoulingdialog_button_queding);
		button_quxiao=vv.findViewById(R.id.wntkoulingdialog_button_quxiao);
		super.setContentView(vv);
		// A colon is appended, so "Name" shows as "Name:"; a null title shows as "null:" through
		// string concatenation.
		super.setTitle(dialogTitle+":");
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

/*
 * Shows a titled dialog holding a radio group, a text field and confirm and cancel buttons, all
 * looked up once from one inflated layout. The getters hand out the live widgets, so callers read
 * the checked id and the typed text straight from them, usually inside the listener passed to
 * setOnPositiveListener.
 */
package com.dalterix.other;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.example.dalterix.R;

public class RadioGroupDialog extends Dialog{
	private RadioGroup radioGroup;
	private EditText edit_kouling;
	private Button button_queding;
	private Button button_quxiao;
	
	public RadioGroupDialog(Context context,String title) {
		super(context);
		View vv = LayoutInflater.from(context)
				.inflate(R.layout.radiogroupdialog, null);
		radioGroup=vv.findViewById(R.id.wntkoulingdialog_radiogroup);
		edit_kouling=vv.findViewById(R.id.wntkoulingdialog_editkouling);
		button_queding=vv.findViewById(R.id.wntkoulingdialog_button_queding);
		button_quxiao=vv.findViewById(R.id.wntkoulingdialog_button_quxiao);
		// Goes through super because this class's own setContentView overrides do nothing.
		super.setContentView(vv);
		super.setTitle(title);
	}
	
	
	/**
	 * getCheckedRadioButtonId on the returned group gives -1 when nothing is checked, so callers
	 * must handle that case.
	 */
	public RadioGroup getRadioGroup() {
		return radioGroup;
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

/*
 * The constructor inflates the route layout, sets it as the content and sets the title. Callers
 * read the checked option through getRadioGroup and handle the confirm button through
 * setOnPositiveListener.
 */
package com.torrolor.other;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.example.dalterix.R;

/** Route choice: shortest, fastest, toll-free or avoiding jams (luxiandialog_dis/time/free/buyongdu). */
public class LuXianDialog extends Dialog {

	private RadioGroup radioGroup;
	private Button button;
	
	public LuXianDialog(Context context) {
		super(context);
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.luxiandialog, null);
		radioGroup = (RadioGroup) mView.findViewById(R.id.luxiandialog_radiogroup);
		button = (Button) mView.findViewById(R.id.luxiandialog_button);
		super.setContentView(mView);
		super.setTitle("路线规划:");
	}
	public RadioGroup getRadioGroup() {
		return radioGroup;
	}
	
	public void setOnPositiveListener(View.OnClickListener lister) {
		// This replaces any earlier listener and does not dismiss the dialog, so the listener must
		// call dismiss if the dialog should close.
		button.setOnClickListener(lister);
	}
}

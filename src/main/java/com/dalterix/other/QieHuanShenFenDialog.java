/*
 * Shows a radio-group choice in a dialog with a caller-supplied title and confirm and cancel
 * buttons, built once from one layout in the constructor. Callers read the choice through
 * getRadioGroup and attach their own click handlers to the two buttons. Nothing here dismisses the
 * dialog, so a handler must call dismiss when it is done.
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

public class QieHuanShenFenDialog extends Dialog{
	private RadioGroup radioGroup;
	private Button button_quxiao;
	private Button button_queding;
	
	public QieHuanShenFenDialog(Context context,String title) {
		super(context);
		View vv = LayoutInflater.from(context)
				.inflate(R.layout.qiehuanshenfendialog, null);
		radioGroup=vv.findViewById(R.id.qiehuanshenfendialog_radiogroup);
		button_quxiao=vv.findViewById(R.id.qiehuanshenfendialog_quxia0);
		button_queding=vv.findViewById(R.id.qiehuanshenfendialog_queding);
		// The class overrides setContentView with empty bodies, so only this super call installs
		// the inflated view; calling this.setContentView here would leave the dialog blank.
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

/*
 * Offers a radio-group choice under a caller-supplied title with one confirm button and no cancel
 * button. The caller reads the checked id from getRadioGroup inside the listener given to
 * setOnPositiveListener. Apart from that handler, the dialog can still be closed in the ways a
 * Dialog allows by default, such as the back key.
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

public class XuanZeZuoYeLeiXingDialog extends Dialog{
	private RadioGroup radioGroup;
	private Button button_queding;
	
	public XuanZeZuoYeLeiXingDialog(Context context,String title) {
		super(context);
		View vv = LayoutInflater.from(context)
				.inflate(R.layout.xuanzezuoyeleixingdialog, null);
		radioGroup=vv.findViewById(R.id.xuanzezuoyeleixingdialog_radiogroup);
		button_queding=vv.findViewById(R.id.xuanzezuoyeleixingdialog__button_queding);
		// Uses super because the overrides below ignore the call.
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

	// The content view is fixed in the constructor; callers cannot replace it.
	@Override
	public void setContentView(int layoutResID) {}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {}

	@Override
	public void setContentView(View view) {}
	
}

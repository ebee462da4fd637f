/*
 * A dialog built from one inflated layout that hands out its radio group and its two buttons. The
 * caller reads the checked radio id and supplies both click listeners. Neither button dismisses
 * the dialog unless the listener it is given does so.
 */
package com.torrolor.other;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.example.dalterix.R;

/**
 * 质检方式选择对话框: openorclosedialog_open 亩数和剖面坑, openorclosedialog_close 直尺五区五点.
 */
public class OpenOrCloseDialog extends Dialog {

	/**
	 * Handed out as is, so the caller can read the checked id when the confirm button is pressed.
	 */
	private RadioGroup radioGroup;
	private Button button_queding;
	private Button button_quxiao;

	public OpenOrCloseDialog(Context context) {
		super(context);
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.openorclosedialog, null);
		radioGroup = (RadioGroup) mView.findViewById(R.id.openorclosedialog_radiogroup);
		button_queding = (Button) mView.findViewById(R.id.openorclosedialog_button_queding);
		button_quxiao = (Button) mView.findViewById(R.id.openorclosedialog_button_quxiao);
		super.setContentView(mView);
		super.setTitle("请选择质检方式:");
	}

	public RadioGroup getRadioGroup() {
		return radioGroup;
	}

	/**
	 * Each call replaces any earlier listener on the confirm button.
	 */
	public void setOnPositiveListener(View.OnClickListener lister) {
		button_queding.setOnClickListener(lister);
	}

	public void setOnNegativeListener(View.OnClickListener lister) {
		button_quxiao.setOnClickListener(lister);
	}
}

/*
 * Shows a single-choice dialog of nine radio buttons in one RadioGroup, inflated from a layout.
 * The constructor labels the buttons by mode. "质检方" leaves two visible options, "第三方公司" relabels
 * all nine, and any other value keeps the layout's own text and visibility. The caller attaches
 * button listeners and then reads the choice from getRadioGroup. Like the reply dialog, it fixes
 * its content view through super and ignores outside setContentView calls.
 */
package com.torrolor.other;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.dalterix.R;

public class DuoXuanYiDialog extends Dialog
{
	// 中间布局
	private RadioGroup radioGroup;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;
	private RadioButton radio4;
	private RadioButton radio5;
	private RadioButton radio6;
	private RadioButton radio7;
	private RadioButton radio8;
	private RadioButton radio9;
	// 底部布局
	private Button button_quxiao;
	private Button button_queding;

	/**
	 * biaozhi must not be null, since equals is called on it directly.
	 */
	public DuoXuanYiDialog(Context context,String biaozhi)
	{
		super(context);
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.duoxuanyidialog, null);
		radioGroup = (RadioGroup) mView.findViewById(R.id.duoxuanyidialog_radiogroup);
		button_quxiao = (Button) mView.findViewById(R.id.duoxuanyi_button_quxiao);
		button_queding = (Button) mView.findViewById(R.id.duoxuanyi__button_queding);
		radio1=(RadioButton) mView.findViewById(R.id.duoxuanyi_radio1);
		radio2=(RadioButton) mView.findViewById(R.id.duoxuanyi_radio2);
		radio3=(RadioButton) mView.findViewById(R.id.duoxuanyi_radio3);
		radio4=(RadioButton) mView.findViewById(R.id.duoxuanyi_radio4);
		radio5=(RadioButton) mView.findViewById(R.id.duoxuanyi_radio5);
		radio6=(RadioButton) mView.findViewById(R.id.duoxuanyi_radio6);
		radio7=(RadioButton) mView.findViewById(R.id.duoxuanyi_radio7);
		radio8=(RadioButton) mView.findViewById(R.id.duoxuanyi_radio8);
		radio9=(RadioButton) mView.findViewById(R.id.duoxuanyi_radio9);
		// Example: with "质检方", radio3 to radio9 become GONE and take no space, leaving the two
		// relabeled options.
		if(biaozhi.equals("质检方"))
		{
			radio3.setVisibility(View.GONE);
			radio4.setVisibility(View.GONE);
			radio5.setVisibility(View.GONE);
			radio6.setVisibility(View.GONE);
			radio7.setVisibility(View.GONE);
			radio8.setVisibility(View.GONE);
			radio9.setVisibility(View.GONE);
			radio1.setText("第三方质检公司质检");
			radio2.setText("局方质检");
		}
		else if(biaozhi.equals("第三方公司"))
		{
			radio1.setText("样例单位一");
			radio2.setText("样例单位二");
			radio3.setText("样例单位三");
			radio4.setText("样例单位四");
			radio5.setText("样例单位五");
			radio6.setText("样例单位六");
			radio7.setText("样例单位七");
			radio8.setText("样例单位八");
			radio9.setText("样例单位九");
		}
		// super is used because the overrides below discard any view passed to them.
		super.setContentView(mView);
		super.setTitle("请选择:");
	}

	// 以下重写使外部无法替换对话框的内容视图
	@Override
	public void setContentView(int layoutResID)
	{
	}

	@Override
	public void setContentView(View view)
	{
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
	}

	public RadioGroup getRadioGroup()
	{
		// getCheckedRadioButtonId on this group returns the layout id of a radio button, such as
		// R.id.duoxuanyi_radio2, or -1 when none is checked.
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
}

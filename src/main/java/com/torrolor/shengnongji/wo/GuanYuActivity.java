/*
 * Static about screen that sets the title bar, fills a TextView with a fixed description and
 * closes when the back image is tapped.
 */
package com.torrolor.shengnongji.wo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;

/*
 * 关于
 */
public class GuanYuActivity extends Activity implements OnClickListener {

	private TextView biaoti_title, myTextView;
	private ImageView blackImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_guanyu);
		CloseActivityClass.activityList.add(this);
		biaoti_title = (TextView) this.findViewById(R.id.biaoti_title);
		blackImage = (ImageView) this
				.findViewById(R.id.biaoti_titleblack_image);
		myTextView = (TextView) this.findViewById(R.id.wo_guanyu_textView);
		biaoti_title.setText("关于");
		blackImage.setOnClickListener(this);
		// The description is a fixed literal built by concatenation, with no network access and no
		// string resource lookup.
		String s_view = "2008年10月改制为例如创新集团,多年以来,公司致力于智能民用产品的研发,"
				+ "计算机应用软件的开发,培训及相关服务;GPS全球卫星定位车载终端及监控系统是公司多年的研究成果,"
				+ "该智能管理系统集GPS+GPRS/WCDMA、GPS+CDMA1X/EVDO等多种车载终端设计方案,所有部件均为工业级元器件,具有安全稳定的设"
				+ "备性能.随着公司业务范围的变化,2012年10月调整经营范围,同时更名为例如智造集团.公司目前产品涉及:软件"
				+ "开发,成熟产品有车辆管理监控平台,企业掌上OA办公系统;硬件产品有:定位终端研发,委托加工生产;电容式液位传感器,正反转"
				+ "传感器,温度传感器,高端产品有磁致液位传感器,产品销往河北,内蒙,山东,新疆,河南,东北,深圳,广西等地.";
		// Two full-width spaces are prefixed as a first-line indent, in the style of a Chinese
		// paragraph.
		myTextView.setText("　　" + s_view);
	}

	@Override
	public void onClick(View v) {
		// Only the back image has this listener registered, so this is the single click case.
		if (v.getId() == R.id.biaoti_titleblack_image) {
			this.finish();
		}
	}

}

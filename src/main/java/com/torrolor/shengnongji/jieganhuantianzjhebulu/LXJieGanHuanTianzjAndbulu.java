/*
 * Records a straw-return quality check for one plot, or a backfilled record of the work plus its
 * check, and stores it on the device. onCreate reads the plot's coordinates, plot id and mode
 * ("renwu" or "bulu") from the launching Intent and binds the form. onClick sends the photo button
 * to the camera. onActivityResult stamps the returned photo with coordinates and time, then sets
 * zhaopian_path. The save handler may run only after that, because it refuses an empty path. It
 * then appends one '$'-joined record to the plot's SharedPreferences and, in "bulu" mode, adds the
 * plot id to a shared list of backfilled plots.
 */
package com.torrolor.shengnongji.jieganhuantianzjhebulu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.MyLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LXJieGanHuanTianzjAndbulu extends Activity implements View.OnClickListener{

	/**
	 * edit_zuoyetime and edit_phone are bound only in "bulu" mode and stay null otherwise, so
	 * every read of them in onClick sits inside a "bulu" branch.
	 */
	private EditText edit_changdu=null,edit_kuandu=null,edit_qiesuichangdu=null,edit_liuchagaodu=null,edit_bcsm=null,edit_zuoyetime=null,edit_phone=null,
			edit_mushu=null;
	private Button bu_paizhao=null;
	private ProgressBar proBar=null;
	private ImageView imageview=null,bigImage,blackImage=null;
	/**
	 * photo_name is set each time the camera is launched and read back in onActivityResult.
	 * zhaopian_path stays "" until a stamped photo has been written, and the save handler treats
	 * "" as "no photo yet".
	 */
	private String photo_name=null,uStr = null,chuan_lat=null,chuan_lng=null,chuan_dkid=null,zhaopian_path="",chuan_biaozhi=null;
	private String fuwuqi_url = null,upxinxi_url="DeepAreaCheck.do";//string,服务器,以及传输信息Urlstring
	/**
	 * Each captured photo is written to this folder and later overwritten in place with the
	 * stamped version.
	 */
	private String camera_path=Environment.getExternalStorageDirectory() + "/zj_image";
	private TextView biaotiText=null,rightText=null;
	private View blackView;
	private LinearLayout linearLay3=null,linearLay4=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jieganhuantianzhijian);
		SharedPreferences share=getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		fuwuqi_url=share.getString("fuwuqi_url", "");
		//读取已登录的用户id
		SharedPreferences share2=getSharedPreferences("login_success", MODE_PRIVATE);
		uStr=share2.getString("userid", "");
		//获取传输过来的经度，纬度，地块id
		Intent intent=getIntent();
		chuan_lat=intent.getStringExtra("lat");
		chuan_lng=intent.getStringExtra("lng");
		chuan_dkid=intent.getStringExtra("dkid");
		chuan_biaozhi=intent.getStringExtra("biaozhi");//标志是不是补录，在外边调用赋值
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		// The mode string picks the title. Any value other than "renwu" gets the backfill title,
		// but only "bulu" reveals the extra rows below.
		if(chuan_biaozhi.equals("renwu")){
			biaotiText.setText("秸秆还田质检");
		}else{
			biaotiText.setText("秸秆还田补录及质检");
		}
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText=(TextView)findViewById(R.id.biaoti_title_right);
		rightText.setText("保存");
		rightText.setOnClickListener(this);
		
		// Backfill mode shows two hidden rows holding the phone and work-time inputs and binds
		// those two fields.
		if(chuan_biaozhi.equals("bulu")){
			linearLay3=(LinearLayout)findViewById(R.id.jiganhuantianzhijian_layout_linear3);
			linearLay4=(LinearLayout)findViewById(R.id.jiganhuantianzhijian_layout_linear4);
			edit_zuoyetime=(EditText)findViewById(R.id.jiganhuantianzhijian_edit_zuoyetime);
			edit_phone=(EditText)findViewById(R.id.jiganhuantianzhijian_edit_phone);
			linearLay3.setVisibility(View.VISIBLE);
			linearLay4.setVisibility(View.VISIBLE);
		}
		//edittext赋值
		edit_changdu=(EditText)findViewById(R.id.jiganhuantianzhijian_edit_changdu);
		edit_kuandu=(EditText)findViewById(R.id.jiganhuantianzhijian_edit_kuandu);
		edit_mushu=(EditText)findViewById(R.id.jiganhuantianzhijian_edit_mushu);
		edit_qiesuichangdu=(EditText)findViewById(R.id.jiganhuantianzhijian_edit_qiesuichangdu);
		edit_liuchagaodu=(EditText)findViewById(R.id.jiganhuantianzhijian_edit_liuchagaodu);
		edit_bcsm=(EditText)findViewById(R.id.jiganhuantianzhijian_edit_bcsm);
		imageview=(ImageView)findViewById(R.id.jiganhuantianzhijain_image);
		bu_paizhao=(Button)findViewById(R.id.jiganhuantianzhijian_button);
		blackView=findViewById(R.id.jiganhuantianzhijian_blackview);
		proBar=(ProgressBar)findViewById(R.id.jiganhuantianzhijian_probar);
		bigImage=(ImageView)findViewById(R.id.jiganhuantianzhijian_bigimage);
		bu_paizhao.setOnClickListener(this);
		imageview.setOnClickListener(this);
		bigImage.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.jiganhuantianzhijian_button:
	    // The camera is told to write its full-size output to a file, so onActivityResult gets no
	    // bitmap in data and reads the file instead.
	    Intent intent = new Intent(
	            MediaStore.ACTION_IMAGE_CAPTURE);
	    File vFile = new File(camera_path);
	    if (!vFile.exists()) {
	        vFile.mkdirs();
	    }
	    SimpleDateFormat formatter = new SimpleDateFormat(
	            "yyyyMMddHHmmss");
	    Date curDate = new Date(System.currentTimeMillis());
	    // The name uses the pattern yyyyMMddHHmmss, so two shots in the same second reuse one
	    // file. Each new shot gets a new name, so a retake never overwrites the previous stamped
	    // photo.
	    photo_name = "MT" + formatter.format(curDate)
	            + ".jpg";// 用来区分自己拍摄的照片

	    intent.putExtra(MediaStore.EXTRA_OUTPUT,
	            Uri.fromFile(new File(vFile, photo_name)));// 设置获取照片的方式
	    // onActivityResult does not check this code (104), because it is the only request started
	    // here.
	    startActivityForResult(intent, 104);// 启动拍照
			break;
		case R.id.biaoti_title_right:
			// Validation stops at the first failing field and shows a toast. In backfill mode,
			// phone and work time are checked first, followed by length, width and actual mu,
			// which must be non-empty and free of spaces and newlines.
			if(chuan_biaozhi.equals("bulu")){
				if(edit_phone.getText().toString().length()==0||edit_phone.getText().toString().contains(" ")||edit_phone.getText().toString().contains("\n")){
					Toast.makeText(LXJieGanHuanTianzjAndbulu.this, "手机号不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_zuoyetime.getText().toString().length()==0||edit_zuoyetime.getText().toString().contains(" ")||edit_zuoyetime.getText().toString().contains("\n")){
					Toast.makeText(LXJieGanHuanTianzjAndbulu.this, "作业时间不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(edit_changdu.getText().toString().length()==0||edit_changdu.getText().toString().contains(" ")||edit_changdu.getText().toString().contains("\n")){
				Toast.makeText(LXJieGanHuanTianzjAndbulu.this, "长度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_kuandu.getText().toString().length()==0||edit_kuandu.getText().toString().contains(" ")||edit_kuandu.getText().toString().contains("\n")){
				Toast.makeText(LXJieGanHuanTianzjAndbulu.this, "宽度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_mushu.getText().toString().length()==0||edit_mushu.getText().toString().contains(" ")||edit_mushu.getText().toString().contains("\n")){
				Toast.makeText(LXJieGanHuanTianzjAndbulu.this, "实际亩数不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				return;
			}
			// Chop length and stubble height may be left empty. They are rejected only for spaces
			// or newlines, and an empty one is later stored as the literal 无.
			if(edit_qiesuichangdu.getText().toString().contains(" ")||edit_qiesuichangdu.getText().toString().contains("\n")){
				Toast.makeText(LXJieGanHuanTianzjAndbulu.this, "切碎长度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_liuchagaodu.getText().toString().contains(" ")||edit_liuchagaodu.getText().toString().contains("\n")){
				Toast.makeText(LXJieGanHuanTianzjAndbulu.this, "留茬高度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				return;
			}
			// The remark is free text, so only the two record separators are forbidden. Spaces and
			// newlines are allowed here.
			if(edit_bcsm.getText().toString().contains("$")||edit_bcsm.getText().toString().contains(";")){
				Toast.makeText(LXJieGanHuanTianzjAndbulu.this, "补充说明不能包含$或;", Toast.LENGTH_SHORT).show();
				return;
			}
			// This is the only guard that a photo was taken, and it relies on zhaopian_path being
			// set at the end of onActivityResult.
			if(zhaopian_path.equals("")){
				Toast.makeText(LXJieGanHuanTianzjAndbulu.this, "照片不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			//获取当前时间
			String saveTime="";
			SimpleDateFormat sDateFormat2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
			saveTime=sDateFormat2.format(new Date());
			
			// The overlay and spinner are shown and hidden within this one handler call, around
			// synchronous preference writes.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			//保存信息到xml中
			SharedPreferences share=getSharedPreferences("jieganhuantian"+chuan_dkid, MODE_PRIVATE);
			// Records for one plot are stored as a ';'-separated list of '$'-separated fields. The
			// parallel _biaozhi list gets one "0" per record, so the two lists must stay the same
			// length. Neither separator is escaped in user text; the remark is checked above so
			// that it contains neither '$' nor ';'.
			String resStr=share.getString("jieganhuantianzjxx", ""),resString=share.getString("jieganhuantianzjxx_biaozhi","");
			String tem="";
			// In task mode a record has 10 fields: length, width, mu, chop, stubble, lat, lng,
			// saveTime, photo path and remark. The four branches differ only in whether chop and
			// stubble are replaced by 无. For example, with chop empty and stubble "8", the record
			// is L$W$M$无$8$lat$lng$time$path$remark.
			if(chuan_biaozhi.equals("renwu")){
				//以分号分割，因为这是一块田，可能有很多质检信息，每块田的质检信息都是以分号分割
				if(edit_qiesuichangdu.getText().toString().length()==0&&edit_liuchagaodu.getText().toString().length()!=0){
					tem=edit_changdu.getText().toString()+"$"+edit_kuandu.getText().toString()+"$"+edit_mushu.getText().toString()+"$无$"+edit_liuchagaodu.getText().toString()+"$"+
							chuan_lat+"$"+chuan_lng+"$"+saveTime+"$"+zhaopian_path+"$"+edit_bcsm.getText().toString();
				}else if(edit_qiesuichangdu.getText().toString().length()!=0&&edit_liuchagaodu.getText().toString().length()==0){
					tem=edit_changdu.getText().toString()+"$"+edit_kuandu.getText().toString()+"$"+edit_mushu.getText().toString()+"$"+
							edit_qiesuichangdu.getText().toString()+"$无$"+chuan_lat+"$"+chuan_lng+"$"+saveTime+"$"+zhaopian_path+"$"+edit_bcsm.getText().toString();
				}else if(edit_qiesuichangdu.getText().toString().length()==0&&edit_liuchagaodu.getText().toString().length()==0){
					tem=edit_changdu.getText().toString()+"$"+edit_kuandu.getText().toString()+"$"+edit_mushu.getText().toString()+"$无$无$"+chuan_lat+"$"+chuan_lng+"$"+saveTime+"$"+zhaopian_path+"$"+edit_bcsm.getText().toString();
				}else{
					tem=edit_changdu.getText().toString()+"$"+edit_kuandu.getText().toString()+"$"+edit_mushu.getText().toString()+"$"+
							edit_qiesuichangdu.getText().toString()+"$"+edit_liuchagaodu.getText().toString()+"$"+chuan_lat+"$"+chuan_lng+"$"+saveTime+"$"+zhaopian_path+"$"+edit_bcsm.getText().toString();
				}
			}else{
				//以分号分割，因为这是一块田，可能有很多质检信息，每块田的质检信息都是以分号分割
				if(edit_qiesuichangdu.getText().toString().length()==0&&edit_liuchagaodu.getText().toString().length()!=0){
					tem=edit_changdu.getText().toString()+"$"+edit_kuandu.getText().toString()+"$"+edit_phone.getText().toString()+"$"+
							edit_mushu.getText().toString()+"$"+edit_zuoyetime.getText().toString()+"$无$"+edit_liuchagaodu.getText().toString()+"$"+chuan_lat+"$"+chuan_lng+"$"+
							saveTime+"$"+zhaopian_path+"$"+edit_bcsm.getText().toString();
				}else if(edit_qiesuichangdu.getText().toString().length()!=0&&edit_liuchagaodu.getText().toString().length()==0){
					tem=edit_changdu.getText().toString()+"$"+edit_kuandu.getText().toString()+"$"+edit_phone.getText().toString()+"$"+
							edit_mushu.getText().toString()+"$"+edit_zuoyetime.getText().toString()+"$"+edit_qiesuichangdu.getText().toString()+"$无$"+chuan_lat+"$"+chuan_lng+"$"+saveTime+"$"+
							zhaopian_path+"$"+edit_bcsm.getText().toString();
				}else if(edit_qiesuichangdu.getText().toString().length()==0&&edit_liuchagaodu.getText().toString().length()==0){
					tem=edit_changdu.getText().toString()+"$"+edit_kuandu.getText().toString()+"$"+edit_phone.getText().toString()+"$"+
							edit_mushu.getText().toString()+"$"+edit_zuoyetime.getText().toString()+"$无$无$"+chuan_lat+"$"+chuan_lng+"$"+saveTime+"$"+zhaopian_path+"$"+
							edit_bcsm.getText().toString();
				}else{
					tem=edit_changdu.getText().toString()+"$"+edit_kuandu.getText().toString()+"$"+edit_phone.getText().toString()+"$"+
							edit_mushu.getText().toString()+"$"+edit_zuoyetime.getText().toString()+"$"+edit_qiesuichangdu.getText().toString()+"$"+edit_liuchagaodu.getText().toString()+"$"+chuan_lat+"$"+chuan_lng+"$"+saveTime+"$"+zhaopian_path+"$"+
							edit_bcsm.getText().toString();
				}
				//标记是补录的地块
				SharedPreferences bulu_share=getSharedPreferences("jieganhuantianbuluidarr", MODE_PRIVATE);
				String bulu_res=bulu_share.getString("jieganhuantianbuluid", "");
				SharedPreferences.Editor bulu_editor=bulu_share.edit();
				// The backfill list is a ';'-joined set of plot ids. Wrapping both sides in ';'
				// makes the check match whole ids only. For example, with list "12;34" and id "3",
				// ";12;34;" does not contain ";3;", so "3" is appended to give "12;34;3".
				if(bulu_res.equals("")){
					bulu_editor.putString("jieganhuantianbuluid", chuan_dkid);
				}else{
					//这个地块的补录信息没有存储过才追加
					if(!(";"+bulu_res+";").contains(";"+chuan_dkid+";")){
						bulu_editor.putString("jieganhuantianbuluid", bulu_res+";"+chuan_dkid);
					}
				}
				// commit() writes synchronously, so the id list is on disk before the record
				// itself is saved below.
				bulu_editor.commit();
			}
			
			SharedPreferences.Editor editor=share.edit();
			//以分号分割，因为这是一个地块可能有多个质检信息，质检信息都是用;分开
			if(resStr.equals("")){
				editor.putString("jieganhuantianzjxx", tem);
				editor.putString("jieganhuantianzjxx_biaozhi", "0");
			}else{
				editor.putString("jieganhuantianzjxx", resStr+";"+tem);
				editor.putString("jieganhuantianzjxx_biaozhi", resString+";"+"0");
			}
			editor.commit();
			Toast.makeText(LXJieGanHuanTianzjAndbulu.this, "保存成功", Toast.LENGTH_SHORT).show();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// The activity closes right after saving, so one launch yields at most one record.
			this.finish();
			break;
		case R.id.biaoti_titleblack_image:
			this.finish();
			break;
		case R.id.jiganhuantianzhijain_image:
			// Tapping the thumbnail opens a full-size overlay. It shows the default picture until
			// a photo exists, otherwise the thumbnail's drawable.
			bigImage.setVisibility(View.VISIBLE);
	    	if(zhaopian_path.equals("")){
	    		bigImage.setBackgroundResource(R.drawable.moren);
	    	}else{
	    		bigImage.setBackgroundDrawable(imageview.getDrawable());
	    	}
			break;
		case R.id.jiganhuantianzhijian_bigimage:
        	// Tapping the overlay resets it to the default image before hiding it, so the overlay
        	// no longer holds the thumbnail's drawable.
        	bigImage.setImageResource(R.drawable.moren);System.gc();
        	bigImage.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 拍照结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful capture is processed. A cancelled camera leaves zhaopian_path and the
		// button text unchanged.
		if (resultCode == RESULT_OK) {// resultCode是setResult()里的参数
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {// 判断sd卡
			    // The file path is rebuilt from photo_name, so this relies on photo_name still
			    // holding the value set when the camera was launched.
			    String path=camera_path+"/"+photo_name;
			    Bitmap bit = compressImageFromFile(path);
			    if (bit == null) {
			    	Toast.makeText(LXJieGanHuanTianzjAndbulu.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
			    	return;
			    }
			    
			    // Decoded bitmaps are immutable by default, so the image is copied onto a new
			    // mutable ARGB_8888 bitmap that a Canvas can draw on.
			    Bitmap newBitmap = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);
			    Canvas canvas = new Canvas(newBitmap);
			    canvas.drawBitmap(bit, 0,0,null);

			    /*设置画笔的属性
			     * ANTI_ALIAS_FLAG - 除去锯齿，线条更加平滑
			     * DEV_KERN_TEXT_FLAG - 绘制文字时使用字距调整
			     * */
			    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			    textPaint.setColor(Color.RED); // 画笔颜色 - 红色
			    textPaint.setTextSize(26); // 字体大小
			    textPaint.setTypeface(Typeface.DEFAULT_BOLD); // 粗体
			    textPaint.setTextAlign(Paint.Align.LEFT); // 左对齐
			    // The coordinates come from the launching Intent, not from the photo or a location
			    // fix. Longitude is printed first, with four decimals, e.g. 116.40741 becomes
			    // "116.4074".
			    double lon = Double.parseDouble(chuan_lng); // 经度
			    double lat = Double.parseDouble(chuan_lat); // 纬度
			    String spotInfoStr = "坐标: " 
			            + String.format("%.4f", lon)
			            + "," 
			            + String.format("%.4f", lat);
			    // The y argument is the text baseline. Coordinates sit 30 px above the bottom
			    // edge, and the capture time (to the minute) sits 50 px higher, at 80 px, so the
			    // two 26 px lines don't overlap.
			    canvas.drawText(spotInfoStr,
			            20,
			            bit.getHeight() - 30,
			            textPaint);
			    //设置日期 yyyy-MM-dd HH:mm
			    SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");       
			    String pzdate=sDateFormat.format(new java.util.Date());
			    String dateInfoStr="质检时间: "+pzdate;
			    canvas.drawText(dateInfoStr,
			            20,
			            bit.getHeight()-80,
			            textPaint);
			    
			    canvas.save(Canvas.ALL_SAVE_FLAG);
			    canvas.restore();
			    //回收图像
			    if (!bit.isRecycled())
			    {
			        bit.recycle();
			        System.gc();
			    }

				// The folder normally exists already, because onClick created it before launching
				// the camera.
				File dirFile = new File(camera_path);
				if (!dirFile.exists()) {// 文件夹是否存在
					dirFile.mkdir();
				}
				File myCaptureFile = new File(dirFile, photo_name);
				try {
					// The stamped bitmap replaces the camera's original file at JPEG quality 75,
					// so only the smaller stamped image stays on disk. A write failure is only
					// logged, and the path is still recorded below.
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
							myCaptureFile));
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
					bos.flush();
					bos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The button now offers a retake. The thumbnail is re-decoded from the saved file,
				// so it shows exactly what was stored.
				bu_paizhao.setText("重拍");
				zhaopian_path=camera_path+"/"+photo_name;
				imageview.setImageBitmap(compressImageFromFile(zhaopian_path));
				MyLog.e("tag", "照片的路径:"+myCaptureFile.getPath());

				//回收图像
			    if (!newBitmap.isRecycled())
			    {
			        newBitmap.recycle();
			        System.gc();
			    }
				//回收图像
			    if (!bit.isRecycled())
			    {
			        bit.recycle();
			        System.gc();
			    }
			} else {
				Toast.makeText(LXJieGanHuanTianzjAndbulu.this, "sd卡不存在", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Returns a subsampled RGB_565 bitmap of the file at srcPath, or null when the file cannot be
	 * opened. The caller in onActivityResult checks for null.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
	     try {
			android.graphics.BitmapFactory.Options newOpts = new android.graphics.BitmapFactory.Options();
			// The first pass sets only outWidth and outHeight, letting the sample size be chosen
			// before any pixels are loaded.
			newOpts.inJustDecodeBounds = true;//只读边,不读内容
			android.graphics.BitmapFactory.decodeFile(srcPath,newOpts);
			int heightRatio;
			int widthRatio;
			// The target box follows the photo's orientation: 480x640 for portrait, 640x480 for
			// landscape. The divisions are integer divisions. For example, a 4000x3000 landscape
			// image gives heightRatio 3000/480 = 6 and widthRatio 4000/640 = 6.
			if (newOpts.outHeight > newOpts.outWidth) {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
			} else {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
			}
			// 取较小的比例作为采样率
			int be;
			// The smaller ratio is used, so the result stays at least as large as the target box
			// on one side. For example, ratios 5 and 6 give a sample size of 5, and a sample size
			// below 1 decodes at full size.
			if (heightRatio >= widthRatio) {
				be = widthRatio;
			} else {
				be = heightRatio;
			}
		    newOpts.inSampleSize = be;//设置采样率
		    
		    // RGB_565 uses 2 bytes per pixel instead of 4, halving memory. There is no alpha
		    // channel, which a camera JPEG does not need.
		    newOpts.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
		    newOpts.inPurgeable = true;// 同时设置才会有效
		    newOpts.inInputShareable = true;//当系统内存不够时候图片自动被回收
		    
		    newOpts.inJustDecodeBounds = false;
		    // The second pass decodes the real pixels from a stream opened on the same path. A
		    // missing file at this point returns null through the catch below.
		    FileInputStream is = new FileInputStream(srcPath);//读取图片
		    Bitmap bitmap=android.graphics.BitmapFactory.decodeStream(is,null, newOpts);
		    try {
		    	is.close();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		    return bitmap;
		} 
	    catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	    
	   }


}

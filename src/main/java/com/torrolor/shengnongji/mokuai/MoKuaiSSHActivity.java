/*
 * Shows a grid of the feature modules the logged-in user may open, built from a comma-separated
 * list of permission codes kept in shared preferences, and sends each tap to the matching screen.
 * onCreate reads the server URL and user name, starts two background fetches that fill lookup
 * maps, builds the grid, wires a dropdown menu, and starts a socket thread and MyService. On the
 * first tap of most entries, httpShebeifAndZhiJianf saves the Params.do lists; handler5 then opens
 * the screen named in clickMoKuaiName on the main thread and clears isFirst. After that, taps open
 * screens directly. The lookup threads stop retrying once onDestroy sets isStop.
 */
package com.torrolor.shengnongji.mokuai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.HttpGetRequest;
import com.torrolor.other.MyApplication;
import com.dalterix.other.MyLog;
import com.torrolor.other.MyService;
import com.torrolor.other.SerMap;
import com.torrolor.other.SerMapThree;
import com.torrolor.other.SerMapTwo;
import com.torrolor.other.SocketConnect;
import com.torrolor.shengnongji.TotalsActivity;
import com.torrolor.shengnongji.diaoduzhihui.DiaoDuZhiHuiShiXianListActivity;
import com.torrolor.shengnongji.diaoduzhihui.DiaoDuZhiHuiXuanCheActivity;
import com.torrolor.shengnongji.mokuai.XiaLaLieBiaoPopup.OnItemOnClickListener;
import com.torrolor.shengnongji.xinzhijian.RenWuZhiJianXinActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps three parallel lists (label, module key, icon) that judgeQuanXian fills in the order codes
 * are granted. Index i of each list describes grid cell i and the click position arg2.
 */
public class MoKuaiSSHActivity extends Activity
{
	/**
	 * Binds each map in meumList to one grid cell, putting ItemImage into the image view and
	 * ItemText into the text view.
	 */
	private SimpleAdapter mAdapter; //数据适配器,创建对象:
	private GridView mGridView;
	private TextView biaoti;
	private ImageView blackImage;
	private ImageView rightImage;
	/**
	 * Server base URL from preferences. Each request appends a relative path with no leading
	 * slash, such as Params.do, so the stored value must end with a separator for the joined URL
	 * to be valid.
	 */
	private String url_fuwuqi;
	private XiaLaLieBiaoPopup xiala_popup;
	/**
	 * User name from the login preference, passed to MyService, SocketConnect and the application
	 * object.
	 */
	private String userName;
	/**
	 * Relative paths appended to url_fuwuqi by httpZuoYeNongJuData and httpShengShiXianData
	 * respectively.
	 */
	private String url_zuoyenongju = "NModuleLiType.do?m=get";
	private String url_shengshixian = "ShengShiXian.do";
	/**
	 * Three-level lookup filled by httpShengShiXianData: each top-level n maps to its second-level
	 * n values, each mapped to the list of third-level n values. It is written on a worker thread
	 * and read on the main thread when TotalsActivity is launched.
	 */
	protected Map<String, Map<String, List<String>>> shengMap = new HashMap<String, Map<String, List<String>>>();
	/**
	 * Carries shengMap into the intent bundle under the key shengshixian. setMap is called just
	 * before each launch, so the map current at that moment is sent.
	 */
	protected SerMap serMap = new SerMap();

	/**
	 * Filled by httpZuoYeNongJuData: each group name maps to the names listed under it, in
	 * response order.
	 */
	protected Map<String, List<String>> zuonongMap = new HashMap<String, List<String>>();
	protected SerMapTwo serMapTwo = new SerMapTwo();

	/**
	 * Maps a second-level name from the zuoyenongju reply to its s number. A name repeated under
	 * several groups keeps the last s read, and the map is never cleared between replies.
	 */
	protected Map<String, Integer> bianhaoMap = new HashMap<String, Integer>();
	protected SerMapThree serMapThree = new SerMapThree();

	/**
	 * Read by handler3, which stores allchevhcidXinXi under allche and passes both strings to
	 * MyService.
	 */
	private String allchenameXinXi = null;
	private String allchevhcidXinXi = null;

	//显示的有权限的模块列表
	private ArrayList<String> quanxianList = new ArrayList<String>();
	/**
	 * Module keys parallel to quanxianList. The tapped key is committed to the mokuai preference
	 * before navigation. The key, not the label, tells apart entries whose labels repeat, such as
	 * the two 旋耕管理 entries (xuangengguanli and xuangengguanli_shh).
	 */
	private ArrayList<String> mokuaiList = new ArrayList<String>();
	/**
	 * Drawable ids parallel to quanxianList. onCreate reads tupianList.get(i) for every label
	 * index, so the three lists must always grow together.
	 */
	private ArrayList<Integer> tupianList = new ArrayList<Integer>();

	/**
	 * One map per grid cell, with keys ItemImage and ItemText matching the from array given to the
	 * adapter.
	 */
	private ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Label of the last pick that needs the Params.do data. It is set before the fetch starts and
	 * read later by handler5 to choose the screen, so a second tap before the reply arrives
	 * changes where handler5 goes.
	 */
	private String clickMoKuaiName = "";
	//首次点击时需先获取设备方和质检方数据
	static boolean isFirst;
	/**
	 * Set by onDestroy. Both lookup fetch methods check it before starting each new thread, so
	 * their retry loops end after destruction; a request already in flight still completes.
	 */
	private boolean isStop = false;

	/**
	 * Only the two lookup fetches and the socket connection run off the main thread; everything
	 * else here is set up synchronously.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 请求没有标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView, because a window rejects feature
		// requests once content has been added.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mokuai);
		CloseActivityClass.activityList.add(this);
		// Resets the static flag on each creation. The first module tap in this instance then
		// fetches Params.do again, even if an earlier instance had cleared the flag.
		isFirst = true;
		SharedPreferences share = getSharedPreferences("fuwuqi_name_url",
				Context.MODE_PRIVATE);
		// Null when no server URL has been saved.
		url_fuwuqi = share.getString("fuwuqi_url", null);
		SharedPreferences share_userName = getSharedPreferences("login_success",
				Context.MODE_PRIVATE);
		// Null when the login preference holds no user name; the value is still handed to the
		// service, socket and application.
		userName = share_userName.getString("user_name", null);
		MyLog.e("tag", "111111111----" + userName);
		// 初始化
		// 省市县得数据
		httpShengShiXianData();
		//作业农具得数据
		httpZuoYeNongJuData();
		// The fetches above start before any view is looked up; they only post to handler_zhu and
		// never touch views.
		biaoti = (TextView) findViewById(R.id.biaoti_title);
		biaoti.setText("功能模块");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setVisibility(View.GONE);

		rightImage = (ImageView) findViewById(R.id.biaoti_title_right);
		rightImage.setImageResource(R.drawable.xialatu);
		rightImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// A new popup is built on every click, so the four fixed items and any subclass
				// items are added fresh each time.
				xiala_popup = null;
				xiala_popup = new XiaLaLieBiaoPopup(MoKuaiSSHActivity.this,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				xiala_popup.addAction(new ActionItem(MoKuaiSSHActivity.this, "全部农机",
						R.drawable.allche));
				xiala_popup.addAction(new ActionItem(MoKuaiSSHActivity.this, "附近农机", R.drawable.fujinche));
				xiala_popup.addAction(new ActionItem(MoKuaiSSHActivity.this, "附近地块",
						R.drawable.fujindikuai));
				xiala_popup.addAction(new ActionItem(MoKuaiSSHActivity.this, "任务质检", R.drawable.wnt));
				// Subclass items come after the four fixed ones, so they get positions 4 and up
				// and reach onXiaLaAction through the default branch.
				addXiaLaActions(xiala_popup);
				xiala_popup .setItemOnClickListener(new OnItemOnClickListener()
				{
					@Override
					public void onItemClick(ActionItem item, int position)
					{
						// Positions 0 to 2 need the Params.do data: while isFirst is true they
						// record the target and fetch, and handler5 opens the screen. Position 3
						// opens RenWuZhiJianXinActivity regardless of isFirst.
						switch (position)
						{
						case 0:
							if (isFirst)
							{
								clickMoKuaiName = "全部农机";
								httpShebeifAndZhiJianf();
							} else
							{
								Intent intent_all = new Intent(
										MoKuaiSSHActivity.this,
										AllNongJiActivity.class);
								startActivity(intent_all);
							}
							break;
						case 1:
							if (isFirst)
							{
								clickMoKuaiName = "附近农机";
								httpShebeifAndZhiJianf();
							} else
							{
								Intent inten = new Intent(
										MoKuaiSSHActivity.this,
										FuJinNongJiActivity.class);
								startActivity(inten);
							}
							break;
						case 2:
							if (isFirst)
							{
								clickMoKuaiName = "附近地块";
								httpShebeifAndZhiJianf();
							} else
							{
								Intent inte = new Intent(
										MoKuaiSSHActivity.this,
										FuJinDiKuaiZJActivity.class);
								startActivity(inte);
							}
							break;
						case 3:
							Intent iirwzj = new Intent(
									MoKuaiSSHActivity.this,
									RenWuZhiJianXinActivity.class);
							startActivity(iirwzj);
							break;
						default:
							onXiaLaAction(position);
							break;
						}
					}
				});
				xiala_popup.show(rightImage);
			}
		});

		// judgeQuanXian must run before the grid is built, because the loop below copies from
		// quanxianList and tupianList by index.
		judgeQuanXian();
		MyLog.e("tag", "有权限的模块:" + quanxianList.toString());
		MyLog.e("tag", "有权限的m:" + mokuaiList.toString());
		mGridView = (GridView) findViewById(R.id.mokuai_gridView);

		// Builds one cell per granted module. With no stored codes the list stays empty and the
		// grid shows nothing.
		for (int i = 0; i < quanxianList.size(); i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", tupianList.get(i));
			map.put("ItemText", quanxianList.get(i));
			meumList.add(map);
		}

		//生成适配器的Item和动态布局的对应关系
		mAdapter = new SimpleAdapter(this, meumList, R.layout.item_gridview,
				new String[]
				{ "ItemImage", "ItemText" }, new int[]
				{ R.id.ItemImage, R.id.ItemText });
		//添加并且显示
		mGridView.setAdapter(mAdapter);

		// 添加消息处理
		mGridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{

				// The chosen module key is committed synchronously, so it is already stored when
				// whichever screen follows is started.
				SharedPreferences share_mokuai = getSharedPreferences("mokuai",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor_mokuai = share_mokuai.edit();
				editor_mokuai.putString("mokuai", mokuaiList.get(arg2));
				editor_mokuai.commit();

				//点击后得响应
				if (quanxianList.get(arg2).equals("调度指挥"))
				{
					// 调度指挥 skips the Params.do step and picks its screen from the xzjb value in
					// quanxian_xshgms.
					SharedPreferences sp_xzjb = getSharedPreferences("quanxian_xshgms",
							Context.MODE_PRIVATE);
					String xzjb = sp_xzjb.getString("xzjb", "");
					// 省 or 市 opens DiaoDuZhiHuiShiXianListActivity with empty jibie and name. Any
					// other value opens DiaoDuZhiHuiXuanCheActivity.
					if(xzjb.equals("省")||xzjb.equals("市")){
						Intent intent = new Intent(MoKuaiSSHActivity.this,
								DiaoDuZhiHuiShiXianListActivity.class);
						intent.putExtra("jibie", "");
						intent.putExtra("name", "");
						startActivity(intent);
					}else{
						//到选车列表获取车辆
						Intent intent2 = new Intent(MoKuaiSSHActivity.this,
								DiaoDuZhiHuiXuanCheActivity.class);
						// 县 sets biaozhi to xianmo. Any other value, including the empty default
						// when xzjb is missing, sets chemo.
						if(xzjb.equals("县")){
							intent2.putExtra("biaozhi", "xianmo");
						}else{
							intent2.putExtra("biaozhi", "chemo");
						}
						intent2.putExtra("name", "");
						startActivity(intent2);
					}
				} else
				{
					// Stored in both cases, but used here only for the title extra, and later by
					// handler5 when a fetch is running.
					clickMoKuaiName = quanxianList.get(arg2);
					if (isFirst)
					{
						httpShebeifAndZhiJianf();
					} else
					{
						Intent inte = new Intent(MoKuaiSSHActivity.this,
								TotalsActivity.class);
						inte.putExtra("title", clickMoKuaiName);
						// Builds the same intent as handler5's last branch: the title extra plus
						// shengMap wrapped in serMap. If the province lookup has not returned yet,
						// the map sent is still empty.
						serMap.setMap(shengMap);
						Bundle bundle = new Bundle();
						bundle.putSerializable("shengshixian", serMap);
						inte.putExtras(bundle);
						startActivity(inte);
					}
				}
			}
		});
		//开启服务
		startSocketAndAlarm();
		// Starts MyService with only the user name. handler3 can start it again with vehicle
		// extras, and the service receives each intent in turn.
		Intent ii_service = new Intent(this, MyService.class);
		ii_service.putExtra("HBD_userName", userName);
		startService(ii_service);
	}

	// 下拉菜单的附加项,由子类添加和响应
	protected void addXiaLaActions(XiaLaLieBiaoPopup popup)
	{
	}

	/**
	 * Receives any dropdown position outside 0 to 3. The body is empty, so extra positions do
	 * nothing unless a subclass overrides this method.
	 */
	protected void onXiaLaAction(int position)
	{
	}

	// 获取设备方和质检方数据
	private void httpShebeifAndZhiJianf()
	{
		// The request runs on its own thread and reports back through handler4 and handler5. Those
		// handlers were created on the main thread, so their handleMessage runs there.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String all_url = url_fuwuqi + "Params.do";
				HttpGetRequest getRe = new HttpGetRequest(MoKuaiSSHActivity.this);
				String result = getRe.httpGetRequest(all_url);
				// A null or empty reply ends the thread without a toast. isFirst stays true, so
				// the next tap tries again.
				if ((result == null) || (result.length() == 0))
				{
					return;
				}
				if (result.equals(""))
				{
					handler5.sendEmptyMessage(5);
				} else
				{
					try
					{
						// A reply that is not a JSON object throws here; the exception is only
						// printed, so no message is sent and the tap has no visible effect.
						JSONObject obj = new JSONObject(result);
						// Both keys must be present. Otherwise handler4 asks the user to tap again
						// and isFirst stays true.
						if (!obj.has("zhijian") || !obj.has("changshang"))
						{
							handler4.sendEmptyMessage(4);
						} else
						{
							JSONArray csArr = obj.getJSONArray("changshang");
							JSONArray zjArr = obj.getJSONArray("zhijian");
							String csStr = "";
							String zjStr = "";

							String csStrname = "";
							String zjStrname = "";
							// Joins ids and names into comma-separated strings in array order. For
							// example, changshang [{id:3,name:"A"},{id:7,name:"B"}] gives
							// changshangid "3,7" and changshang "A,B". An empty array stores empty
							// strings. A missing id or name throws JSONException before anything
							// is saved, so handler5 is not sent.
							for (int i = 0; i < csArr.length(); i++)
							{
								JSONObject csobj = csArr.getJSONObject(i);
								if (i == 0)
								{
									csStr += csobj.getInt("id");
									csStrname += csobj.getString("name");
								} else
								{
									csStr += "," + csobj.getInt("id");
									csStrname += "," + csobj.getString("name");
								}
							}
							for (int i = 0; i < zjArr.length(); i++)
							{
								JSONObject zjobj = zjArr.getJSONObject(i);
								if (i == 0)
								{
									zjStr += zjobj.getInt("id");
									zjStrname += zjobj.getString("name");
								} else
								{
									zjStr += "," + zjobj.getInt("id");
									zjStrname += "," + zjobj.getString("name");
								}
							}
							MyLog.e("tag", "设备和质检:" + zjStrname + "--" + csStrname);
							// commit writes synchronously, so all four values are stored before
							// handler5 starts the next screen.
							SharedPreferences share = getSharedPreferences(
									"shebeifandzhijianf", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = share.edit();
							editor.putString("changshangid", csStr);
							editor.putString("zhijianid", zjStr);
							editor.putString("changshang", csStrname);
							editor.putString("zhijian", zjStrname);
							editor.commit();
							// Sent only after saving; handler5 clears isFirst and opens the screen
							// chosen earlier.
							handler5.sendEmptyMessage(5);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	// 获得省市县
	private void httpShengShiXianData()
	{
		// Checked only when a new attempt starts. Each retry calls this method again and so checks
		// isStop again.
		if (!isStop)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					HttpGetRequest getReq = new HttpGetRequest(
							MoKuaiSSHActivity.this);
					String result = getReq.httpGetRequest(url_fuwuqi
							+ url_shengshixian);
					// A null or empty reply ends this fetch with no retry, leaving shengMap as it
					// was.
					if ((result == null) || (result.length() == 0))
					{
						return;
					}
					MyLog.e("tag", "省市县:" + result);
					try
					{
						JSONObject obj = new JSONObject(result);
						// A missing or null data field retries at once by starting a new thread,
						// with no delay. Retries continue until data arrives, a reply comes back
						// null or empty, or isStop is set.
						if (!obj.has("data") || obj.isNull("data"))
						{
							httpShengShiXianData();
						} else
						{
							JSONArray arr = obj.getJSONArray("data");
							// An empty data array is retried the same way; only a non-empty array
							// replaces the map contents.
							if (arr.length() != 0)
							{
								// Cleared before refilling, so entries from an earlier reply do
								// not remain.
								shengMap.clear();
								for (int i = 0; i < arr.length(); i++)
								{
									JSONObject obj2 = arr.getJSONObject(i);
									// Entries without n are skipped at every level. A top-level
									// entry without d is still stored with an empty inner map, and
									// a second-level entry without d gets an empty list. Example:
									// {"data":[{"n":"A","d":[{"n":"B","d":[{"n":"C"}]}]}]} gives
									// {A={B=[C]}}.
									if ((obj2.has("n")) && (!obj2.isNull("n")))
									{
										String sheng = obj2.getString("n");
										Map<String, List<String>> shiMap = new HashMap<String, List<String>>();

										if ((obj2.has("d"))
												&& (!obj2.isNull("d")))
										{
											JSONArray arr2 = obj2
													.getJSONArray("d");
											for (int j = 0; j < arr2.length(); j++)
											{
												JSONObject obj3 = arr2
														.getJSONObject(j);
												if ((obj3.has("n"))
														&& (!obj3.isNull("n")))
												{
													String shi = obj3
															.getString("n");
													List<String> xianList = new ArrayList<String>();

													if ((obj3.has("d"))
															&& (!obj3.isNull("d")))
													{
														JSONArray arr3 = obj3
																.getJSONArray("d");
														for (int k = 0; k < arr3
																.length(); k++)
														{
															JSONObject obj4 = arr3
																	.getJSONObject(k);
															if ((obj4
																	.has("n"))
																	&& (!obj4
																			.isNull("n")))
															{
																String xian = obj4
																		.getString("n");

																xianList.add(xian);
															}
														}
													}
													shiMap.put(shi, xianList);
												}
											}
										}
										shengMap.put(sheng, shiMap);
									}
								}
								MyLog.e("tag", "省市县2:" + shengMap.toString());
								// The message only makes handler_zhu log; nothing waits for it.
								handler_zhu.sendEmptyMessage(0);
								return;
							} else
							{
								httpShengShiXianData();
								return;
							}
						}

					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}

	}

	// 获得作业农具数据
	private void httpZuoYeNongJuData()
	{
		// Same stop check as the province fetch; each retry passes through it again.
		if (!isStop)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					HttpGetRequest getRe = new HttpGetRequest(
							MoKuaiSSHActivity.this);
					String result = getRe.httpGetRequest(url_fuwuqi
							+ url_zuoyenongju);
					if ((result == null) || (result.length() == 0))
					{
						return;
					}
					MyLog.e("tag", "作业类型:" + result);
					try
					{
						JSONObject obj = new JSONObject(result);
						// 数据
						if ((!obj.has("data")) || (obj.isNull("data")))
						{
							// Same retry rule as httpShengShiXianData: a missing or null data
							// field, or an empty array, starts a fresh attempt at once.
							httpZuoYeNongJuData();
						} else
						{
							JSONArray arr = obj.getJSONArray("data");
							if (arr.length() != 0)
							{
								// zuonongMap is cleared before refilling; bianhaoMap is only
								// overwritten name by name.
								zuonongMap.clear();
								for (int i = 0; i < arr.length(); i++)
								{
									JSONObject obj2 = arr.getJSONObject(i);
									if ((obj2.has("n")) && (!obj2.isNull("n")))
									{
										String zuoyeStr = obj2.getString("n");
										// Example:
										// {"data":[{"n":"G","d":[{"n":"X","s":2},{"n":"Y"}]}]}
										// gives zuonongMap {G=[X,Y]} and bianhaoMap {X=2}. Y gets
										// no number because its s is missing. A group without d is
										// stored with an empty list.
										List<String> ll = new ArrayList<String>();

										if ((obj2.has("d"))
												&& (!obj2.isNull("d")))
										{
											JSONArray arr2 = obj2
													.getJSONArray("d");
											for (int j = 0; j < arr2.length(); j++)
											{
												JSONObject obj3 = arr2
														.getJSONObject(j);
												if ((obj3.has("n"))
														&& (!obj3.isNull("n")))
												{
													String nongjuStr = obj3
															.getString("n");
													ll.add(nongjuStr);
													if ((obj3.has("s"))
															&& (!obj3
																	.isNull("s")))
													{
														int s = obj3
																.getInt("s");
														// 作业类型编号
														bianhaoMap.put(
																nongjuStr, s);
													}
												}
											}
										}
										zuonongMap.put(zuoyeStr, ll);
									}
								}
								handler_zhu.sendEmptyMessage(0);
								return;
							} else
							{
								httpZuoYeNongJuData();
								return;
							}
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Receives the completion message from both lookup fetches and only logs it.
	 */
	private Handler handler_zhu = new Handler()
	{
		public void handleMessage(Message msg)
		{
			MyLog.e("tag", "2222222");
		}
	};

	/**
	 * Saves allchevhcidXinXi under allche in the allchevhcids preferences, then starts MyService
	 * with the user name and both vehicle strings as extras.
	 */
	private Handler handler3 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// 保存车辆ID并启动服务

			//allche
			SharedPreferences ssb = getSharedPreferences("allchevhcids",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ee = ssb.edit();
			ee.putString("allche", allchevhcidXinXi);
			ee.commit();

			Intent ii_service = new Intent(MoKuaiSSHActivity.this,
					MyService.class);
			ii_service.putExtra("HBD_userName", userName);
			ii_service.putExtra("allchenamexinxi", allchenameXinXi);
			ii_service.putExtra("allchevhcidxinxi", allchevhcidXinXi);
			startService(ii_service);
		}
	};

	/**
	 * Shown when the Params.do reply lacks zhijian or changshang. isFirst is left true, so the
	 * next tap fetches again.
	 */
	private Handler handler4 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Toast.makeText(MoKuaiSSHActivity.this, "设备方等数据返回有误,请重新点击", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Runs on the main thread after the Params.do data is saved, and routes by clickMoKuaiName.
	 */
	private Handler handler5 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// isFirst is static, so clearing it here affects every instance until the next
			// onCreate sets it again.
			isFirst = false;

			// The three dropdown labels are matched by exact text; they must equal the strings set
			// in the dropdown cases.
			if (clickMoKuaiName.equals("附近地块"))
			{
				Intent inte = new Intent(MoKuaiSSHActivity.this,
						FuJinDiKuaiZJActivity.class);
				startActivity(inte);
			} else if (clickMoKuaiName.equals("附近农机"))
			{
				Intent inten = new Intent(MoKuaiSSHActivity.this,
						FuJinNongJiActivity.class);
				startActivity(inten);
			} else if (clickMoKuaiName.equals("全部农机"))
			{
				Intent intent_all = new Intent(MoKuaiSSHActivity.this,
						AllNongJiActivity.class);
				startActivity(intent_all);
			} else
			{
				// Any other label, meaning a grid module, goes to TotalsActivity with its label as
				// the title and shengMap attached under shengshixian.
				Intent inte = new Intent(MoKuaiSSHActivity.this,
						TotalsActivity.class);
				inte.putExtra("title", clickMoKuaiName);
				serMap.setMap(shengMap);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shengshixian", serMap);
				inte.putExtras(bundle);
				startActivity(inte);
			}
		}
	};
	
	
	
	/**
	 * SocketConnect is created and started on its own thread. The application fields below are set
	 * on the calling thread right away, without waiting for the socket.
	 */
	private void startSocketAndAlarm()
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// 启动socket进行长链接的数据传送
				SocketConnect socketconn = new SocketConnect(MoKuaiSSHActivity.this, userName);
				socketconn.start();
			}
		}).start();
		// The cast requires MyApplication to be the application class; any other class would throw
		// ClassCastException. userName is set both directly and through setLoginName before
		// alarmApplitation runs.
		MyApplication app = (MyApplication) getApplication();
		app.userName = userName;
		app.setLoginName(userName);
		app.alarmApplitation();
	}

	// 判断是否有权限，有哪些权限可以查看
	private void judgeQuanXian()
	{
		// Each module has a flag, so one module is added only once even when several of its codes
		// are granted.
		boolean isShensong = false;
		boolean isNongtian = false;
		boolean isQingchu = false;
		boolean isShouge = false;
		boolean isBozhong = false;
		boolean isJiegan = false;
		boolean isShengeng = false;
		boolean isDaKun = false;
		boolean isDiaoDu = false;
		boolean isMaLingShuBoZhong = false; //马铃薯播种
		boolean isNongTianShiFei = false; //农田施肥
		boolean isZhongGengGuanLi = false; //中耕管理
		boolean isTongYongJiMu = false; //通用计亩

		boolean isYuMiShouGe = false; //玉米收割
		boolean isGaobz35ss = false; //高标准深松
		boolean isGanZheZhongZhi = false; //甘蔗种植
		boolean isGanZheShouHuo = false; //甘蔗收获
		boolean isPaDiZuoYe = false; //耙地作业
		boolean isMaLingShuShouHuo = false; //马铃薯收获
		boolean isHongGanTa = false; //烘干塔
		boolean isCanMoHuiShou = false; //残膜回收
		boolean isBoZhongJi = false; //播种机
		boolean isNongShiGuanLi = false; //农事管理
		boolean isChaYangGuanLi = false; //插秧管理
		boolean isMianHuaShouHuo = false;//棉花收获
		boolean isGaoLiangShouGe = false;//高粱收割
		boolean isXiaoMaiZhenYa = false;//小麦镇压
		boolean isYouCaiShouHuo = false;//油菜收获
		boolean isShuiDaoShouHuo = false;//水稻收获
		boolean isGuWuBoZhong = false;//谷物播种
		boolean isGuWuShouHuo = false;//谷物收获

		boolean isXiaoMaiJieGanHuanTian = false;//小麦秸秆还田
		boolean isYuMiJieGanHuanTian = false;//玉米秸杆还田
		boolean isXuanGengGuanLi = false;//旋耕管理
		boolean isHuaShengShouHuo = false;//花生收获
		boolean isHuaShengZhaiGuo = false;//花生摘果
		boolean isDiBangJiZhong = false;//地磅计重
		boolean isYouCaiJiBo = false;//油菜机播
		boolean isBoZhongShiFeiLiTian = false;//播种施肥犁田
		boolean isYuMiBoZhong = false;//玉米播种
		boolean isMianHuaJiBo = false;//棉花机播
		boolean isBaoHuGengZuo = false;//保护性耕作
		boolean isXiaoMaiShouHuoSH = false;//小麦收获
		boolean isYuMiShiFeiBoZhongSH = false;//玉米施肥播种
		boolean isYuMiTongFangTongZhiSH = false;//玉米统防统治
		boolean isXuanGengSH = false;//旋耕管理
		boolean isGaoLiangShiFeiBoZhongSH = false;//高粱施肥播种
		boolean isXiaoMaiShiFeiBoZhongSH = false;//小麦施肥播种
		boolean isGaoLiangTongFangTongZhiSH = false;//高粱统防统治
		boolean isYuMiShouHuoSH = false;//玉米收获
		boolean isGaoLiangShouHuoSH = false;//高粱收获
		boolean isYuMiJieGanHuanTianSH = false;//玉米秸杆还田
		boolean isGaoLiangJieGanHuanTianSH = false;//高粱秸杆还田
		boolean isShenSongGengGuanLi = false;//深松耕管理
		boolean isYaoCaiShouHuo = false;//药材收获
		boolean isXiaoMaiBoZhong = false;//小麦播种
		boolean isPingDiGuanLi = false;//平地管理
		boolean isDaDouShouHuoSH = false;//大豆收获
		boolean isMaLingShuShouHuoSH = false;//马铃薯收获
		boolean isShuiDaoShouGeJieGanLiYong = false;//水稻收割秸杆利用
		boolean isYuMiShouHuoHuanTianSH = false;//玉米收获还田
		boolean isFuShuJiPaoSa = false;//腐熟剂抛洒
		// 已有的权限
		quanxianList.clear();
		SharedPreferences quanxian_share = getSharedPreferences(
				"quanxian_xshgms", Context.MODE_PRIVATE);
		// Codes come from quanxian in quanxian_xshgms as one comma-separated string. A missing key
		// gives "", and splitting it yields a single empty element, which the check below skips.
		String[] quanxianArr = quanxian_share.getString("quanxian", "")
				.split(",");
		for (int i = 0; i < quanxianArr.length; i++)
		{
			// Also skips empty pieces left by leading or doubled commas.
			if (!quanxianArr[i].isEmpty())
			{
				String name = quanxianArr[i];
				// Branches are tested in order, and each code adds at most one module. Example:
				// "243,250,119": 243 adds 深松管理 and sets isShensong. 250 now fails the first test
				// because the flag is set, matches no later branch, and adds nothing. 119 adds
				// 调度指挥. The result is [深松管理, 调度指挥] with keys shensong and diaodu, so grid order
				// follows the order in which codes first match.
				if (!isShensong&&(name.equals("243") || name.equals("250") || name.equals("251")
						|| name.equals("252")))
				{
					isShensong = true;
					quanxianList.add("深松管理");
					mokuaiList.add("shensong");
					tupianList.add(R.drawable.shensong);
				}
				
				else if (!isNongtian&&(name.equals("253") || name.equals("255") || name.equals("256")
						|| name.equals("257")))
				{
					isNongtian = true;
					quanxianList.add("农田施药");
					mokuaiList.add("penyao");
					tupianList.add(R.drawable.nongtian);

				}
				
				else if (!isQingchu&&(name.equals("258") || name.equals("268") || name.equals("269")
						|| name.equals("270")))
				{
					isQingchu = true;
					quanxianList.add("青贮管理");
					mokuaiList.add("qingchu");
					tupianList.add(R.drawable.qingchu);
				}
				
				else if (!isShouge&&(name.equals("259") || name.equals("272")
						|| name.equals("273") || name.equals("274")))
				{
					isShouge = true;
					quanxianList.add("小麦收割");
					mokuaiList.add("shouge");
					tupianList.add(R.drawable.shouge);
				}
				
				else if (!isBozhong&&(name.equals("260") || name.equals("276")
						|| name.equals("277") || name.equals("278")))
				{
					isBozhong = true;
					quanxianList.add("播种管理");
					mokuaiList.add("bozhong");
					tupianList.add(R.drawable.turang);
				}
				
				else if (!isJiegan&&(name.equals("262") || name.equals("284")
						|| name.equals("285") || name.equals("286")))
				{
					isJiegan = true;
					quanxianList.add("秸秆还田");
					mokuaiList.add("jiegan");
					tupianList.add(R.drawable.jiegan);
				}
				
				else if (!isShengeng&&(name.equals("263") || name.equals("288")
						|| name.equals("290") || name.equals("291")))
				{
					isShengeng = true;
					quanxianList.add("深耕管理");
					mokuaiList.add("shengen");
					tupianList.add(R.drawable.shengeng);
				}
				
				else if (!isDaKun&&(name.equals("264") || name.equals("289")
						|| name.equals("292") || name.equals("293")))
				{
					isDaKun = true;
					quanxianList.add("秸秆打捆");
					mokuaiList.add("dakun");
					tupianList.add(R.drawable.bozhong);
				}
				
				else if (!isDiaoDu&&(name.equals("119") || name.equals("120")))
				{
					isDiaoDu = true;
					// The grid click handler matches this exact label to open the dispatch screens
					// instead of TotalsActivity, so the text here must match that check.
					quanxianList.add("调度指挥");
					mokuaiList.add("diaodu");
					tupianList.add(R.drawable.diaodu);
				}
				
				else if (!isMaLingShuBoZhong&&(name.equals("265") || name.equals("294")
						|| name.equals("295") || name.equals("296")))
				{
					isMaLingShuBoZhong = true;
					quanxianList.add("马铃薯播种");
					mokuaiList.add("tudoubozhong");
					tupianList.add(R.drawable.malingshubozhong);
				}
				
				else if (!isNongTianShiFei&&(name.equals("266") || name.equals("297")
						|| name.equals("298") || name.equals("279")))
				{
					isNongTianShiFei = true;
					quanxianList.add("农田施肥");
					mokuaiList.add("shifei");
					tupianList.add(R.drawable.nongtian);
				}
				
				else if (!isZhongGengGuanLi&&(name.equals("280") ||name.equals("281") 
						||name.equals("247")||name.equals("282")))
				{
					isZhongGengGuanLi = true;
					quanxianList.add("中耕管理");
					mokuaiList.add("zhonggeng");
					tupianList.add(R.drawable.shengeng);
				}
				
				else if (!isGaobz35ss&&(name.equals("219") ||name.equals("220") 
						||name.equals("221")||name.equals("222")))
				{
					isGaobz35ss = true;
					quanxianList.add("高标准深松");
					mokuaiList.add("gaobiaozhunshensong");
					tupianList.add(R.drawable.shensong);
				}
				
				else if (!isYuMiShouGe&&(name.equals("190") ||name.equals("191") 
						||name.equals("192")||name.equals("193")))
				{
					isYuMiShouGe = true;
					quanxianList.add("玉米收割");
					mokuaiList.add("yumishouge");
					tupianList.add(R.drawable.shouge);
				}
				
				else if (!isTongYongJiMu&&(name.equals("200") ||name.equals("201") 
						||name.equals("202")||name.equals("203")))
				{
					isTongYongJiMu = true;
					quanxianList.add("通用计亩");
					mokuaiList.add("tongyongjimu");
					tupianList.add(R.drawable.bozhong);
				}
				
				else if (!isGanZheZhongZhi&&(name.equals("223") ||name.equals("224") 
						||name.equals("225")||name.equals("226")))
				{
					isGanZheZhongZhi = true;
					quanxianList.add("甘蔗种植");
					mokuaiList.add("ganzhezhongzhi");
					tupianList.add(R.drawable.jiegan);
				}
				
				else if (!isGanZheShouHuo&&(name.equals("227") ||name.equals("228") 
						||name.equals("229")||name.equals("230")))
				{
					isGanZheShouHuo = true;
					quanxianList.add("甘蔗收获");
					mokuaiList.add("ganzheshouhuo");
					tupianList.add(R.drawable.malingshubozhong);
				}
				else if (!isPaDiZuoYe&&(name.equals("231") ||name.equals("232") 
						||name.equals("233")||name.equals("234")))
				{
					isPaDiZuoYe = true;
					quanxianList.add("耙地作业");
					mokuaiList.add("padizuoye");
					tupianList.add(R.drawable.turang);
				}
				else if (!isMaLingShuShouHuo&&(name.equals("235") ||name.equals("236") 
						||name.equals("237")||name.equals("238")))
				{
					isMaLingShuShouHuo = true;
					quanxianList.add("马铃薯收获");
					mokuaiList.add("tudoushouhuo");
					tupianList.add(R.drawable.shouge);
				}
				else if (!isHongGanTa&&(name.equals("239")))
				{
					isHongGanTa = true;
					quanxianList.add("烘干塔");
					mokuaiList.add("honggantaanquan");
					tupianList.add(R.drawable.shengeng);
				}
				else if (!isCanMoHuiShou&&(name.equals("135") ||name.equals("261") 
						||name.equals("136")))
				{
					isCanMoHuiShou = true;
					quanxianList.add("残膜回收");
					mokuaiList.add("canmo");
					tupianList.add(R.drawable.jiegan);
				}
				else if (!isBoZhongJi&&(name.equals("137") ||name.equals("138") 
						||name.equals("139")))
				{
					isBoZhongJi = true;
					quanxianList.add("播种机管理");
					mokuaiList.add("bozhongji");
					tupianList.add(R.drawable.bozhong);
				}
				else if (!isNongShiGuanLi&&(name.equals("140")))
				{
					isNongShiGuanLi = true;
					quanxianList.add("农事管理");
					mokuaiList.add("nongshi");
					tupianList.add(R.drawable.shensong);
				}
				else if (!isChaYangGuanLi&&(name.equals("150") ||name.equals("151") 
						||name.equals("152")))
				{
					isChaYangGuanLi = true;
					quanxianList.add("插秧管理");
					mokuaiList.add("chayang");
					tupianList.add(R.drawable.malingshubozhong);
				}
				else if (!isMianHuaShouHuo&&(name.equals("156") ||name.equals("157") ))
				{
					isMianHuaShouHuo = true;
					quanxianList.add("棉花收获");
					mokuaiList.add("mianhuashouhuo");
					tupianList.add(R.drawable.shouge);
				}
				else if (!isGaoLiangShouGe&&(name.equals("173") ||name.equals("175") 
						||name.equals("176")))
				{
					isGaoLiangShouGe = true;
					quanxianList.add("高粱收割");
					mokuaiList.add("gaoliangshouge");
					tupianList.add(R.drawable.shouge);
				}
				else if (!isXiaoMaiZhenYa&&(name.equals("162") ||name.equals("163") 
						||name.equals("164")))
				{
					isXiaoMaiZhenYa = true;
					quanxianList.add("小麦镇压");
					mokuaiList.add("xiaomaizhenya");
					tupianList.add(R.drawable.nongtian);
				}
				else if (!isYouCaiShouHuo&&(name.equals("178") ||name.equals("180") 
						||name.equals("184")))
				{
					isYouCaiShouHuo = true;
					quanxianList.add("油菜收获");
					mokuaiList.add("youcaishouhuo");
					tupianList.add(R.drawable.shouge);
				}
				else if (!isShuiDaoShouHuo&&(name.equals("179") ||name.equals("181") 
						||name.equals("185")))
				{
					isShuiDaoShouHuo = true;
					quanxianList.add("水稻收获");
					mokuaiList.add("shuidaoshouhuo");
					tupianList.add(R.drawable.shouge);
				}
				else if (!isGuWuBoZhong&&(name.equals("186") ||name.equals("187") 
						||name.equals("188")))
				{
					isGuWuBoZhong = true;
					quanxianList.add("谷物播种");
					mokuaiList.add("guwubozhong");
					tupianList.add(R.drawable.malingshubozhong);
				}
				else if (!isGuWuShouHuo&&(name.equals("189") ||name.equals("194") 
						||name.equals("195")))
				{
					isGuWuShouHuo = true;
					quanxianList.add("谷物收获");
					mokuaiList.add("guwushouhuo");
					tupianList.add(R.drawable.shouge);
				}
				else if (!isXiaoMaiJieGanHuanTian&&(name.equals("197") ||name.equals("205") 
						||name.equals("206")))
				{
					isXiaoMaiJieGanHuanTian = true;
					quanxianList.add("小麦秸秆还田");
					mokuaiList.add("xiaomaijieganhuantian");
					tupianList.add(R.drawable.jiegan);
				}
				else if (!isYuMiJieGanHuanTian&&(name.equals("207") ||name.equals("208") 
						||name.equals("209")))
				{
					isYuMiJieGanHuanTian = true;
					quanxianList.add("玉米秸秆还田");
					mokuaiList.add("yumijieganhuantian");
					tupianList.add(R.drawable.jiegan);
				}
				else if (!isXuanGengGuanLi&&(name.equals("196") ||name.equals("198") 
						||name.equals("199")))
				{
					isXuanGengGuanLi = true;
					quanxianList.add("旋耕管理");
					mokuaiList.add("xuangengguanli");
					tupianList.add(R.drawable.shensong);
				}
				else if (!isHuaShengShouHuo&&(name.equals("211") ||name.equals("212") 
						||name.equals("213")))
				{
					isHuaShengShouHuo = true;
					quanxianList.add("花生收获");
					mokuaiList.add("huashengshouhuo");
					tupianList.add(R.drawable.shouge);
				}
				else if (!isHuaShengZhaiGuo&&(name.equals("174") ||name.equals("177") ))
				{
					isHuaShengZhaiGuo = true;
					quanxianList.add("花生摘果");
					mokuaiList.add("huashengjianshi");
					tupianList.add(R.drawable.shouge);
				}
				else if (!isDiBangJiZhong&&(name.equals("161") ||name.equals("165") ))
				{
					isDiBangJiZhong = true;
					quanxianList.add("地磅计重");
					mokuaiList.add("dibangjizhong");
					tupianList.add(R.drawable.shengeng);
				}
				else if (!isYouCaiJiBo&&(name.equals("141") ||name.equals("142") 
						||name.equals("167")))
				{
					isYouCaiJiBo = true;
					quanxianList.add("油菜机播");
					mokuaiList.add("youcai");
					tupianList.add(R.drawable.bozhong);
				}
				else if (!isBoZhongShiFeiLiTian&&(name.equals("168") ||name.equals("169") 
						||name.equals("170")))
				{
					isBoZhongShiFeiLiTian = true;
					quanxianList.add("播种施肥犁田");
					mokuaiList.add("bozhongshifeilitian");
					tupianList.add(R.drawable.turang);
				}
				else if (!isYuMiBoZhong&&(name.equals("381") ||name.equals("388")))
				{
					isYuMiBoZhong = true;
					quanxianList.add("玉米播种");
					mokuaiList.add("yumibozhong");
					tupianList.add(R.drawable.turang);
				}
				else if (!isMianHuaJiBo&&(name.equals("379") ||name.equals("378")))
				{
					isMianHuaJiBo = true;
					quanxianList.add("棉花机播");
					mokuaiList.add("mianhuabozhong");
					tupianList.add(R.drawable.bozhong);
				}
				else if (!isBaoHuGengZuo&&(name.equals("382") ||name.equals("390")))
				{
					isBaoHuGengZuo = true;
					quanxianList.add("保护性耕作");
					mokuaiList.add("baohuxinggengzuo");
					tupianList.add(R.drawable.nongbaoyang);
				}
				else if (!isShenSongGengGuanLi&&(name.equals("6061") ||name.equals("6062")))
				{
					isShenSongGengGuanLi = true;
					quanxianList.add("深松耕管理");
					mokuaiList.add("shensonggenggl");
					tupianList.add(R.drawable.shensong);
				}
				else if (!isYaoCaiShouHuo&&(name.equals("6071") ||name.equals("6072") ))
				{
					isYaoCaiShouHuo = true;
					quanxianList.add("药材收获");
					mokuaiList.add("yaocaishouhuo");
					tupianList.add(R.drawable.shouge);
				}
				else if (!isXiaoMaiBoZhong&&(name.equals("6100") ||name.equals("6101") ))
				{
					isXiaoMaiBoZhong = true;
					quanxianList.add("小麦播种");
					mokuaiList.add("xiaomaibozhong");
					tupianList.add(R.drawable.bozhong);
				}
				else if (!isPingDiGuanLi&&(name.equals("6102") ||name.equals("6103") ))
				{
					isPingDiGuanLi = true;
					quanxianList.add("平地管理");
					mokuaiList.add("pingdiguanli");
					tupianList.add(R.drawable.shengeng);
				}
				else if (!isShuiDaoShouGeJieGanLiYong&&(name.equals("6108") ||name.equals("6109") ))
				{
					isShuiDaoShouGeJieGanLiYong = true;
					quanxianList.add("水稻收割秸秆利用");
					mokuaiList.add("shuidaosgjieganly");
					tupianList.add(R.drawable.jiegan);
				}
				else if (!isFuShuJiPaoSa&&(name.equals("6116") ||name.equals("6117") ))
				{
					isFuShuJiPaoSa = true;
					quanxianList.add("腐熟剂抛洒");
					mokuaiList.add("fushujipaosa");
					tupianList.add(R.drawable.nongtian);
				}
				else if (!isXiaoMaiShouHuoSH&&(name.equals("5501") ||name.equals("5502") ))
				{
					// Entries from here to the end all use the shehuihua icon. Three labels repeat
					// earlier ones (旋耕管理, 马铃薯收获, 玉米秸秆还田) but carry different keys ending in _shh.
					isXiaoMaiShouHuoSH = true;
					quanxianList.add("小麦收获");
					mokuaiList.add("xiaomai_shh");
					tupianList.add(R.drawable.shehuihua);
				}
				else if (!isYuMiShiFeiBoZhongSH&&(name.equals("5601") ||name.equals("5602") ))
				{
					isYuMiShiFeiBoZhongSH = true;
					quanxianList.add("玉米施肥播种");
					mokuaiList.add("yumibozhong_shh");
					tupianList.add(R.drawable.shehuihua);
				}
				else if (!isYuMiTongFangTongZhiSH&&(name.equals("5701") ||name.equals("5702") ))
				{
					isYuMiTongFangTongZhiSH = true;
					quanxianList.add("玉米统防统治");
					mokuaiList.add("yumifangzhi_shh");
					tupianList.add(R.drawable.shehuihua);
				}
				else if (!isXuanGengSH&&(name.equals("5801") ||name.equals("5802") ))
				{
					isXuanGengSH = true;
					quanxianList.add("旋耕管理");
					mokuaiList.add("xuangengguanli_shh");
					tupianList.add(R.drawable.shehuihua);
				}
				else if (!isGaoLiangShiFeiBoZhongSH&&(name.equals("5901") ||name.equals("5902") ))
				{
					isGaoLiangShiFeiBoZhongSH = true;
					quanxianList.add("高粱施肥播种");
					mokuaiList.add("gaoliangsfbz_shh");
					tupianList.add(R.drawable.shehuihua);
				}
				else if (!isXiaoMaiShiFeiBoZhongSH&&(name.equals("6001") ||name.equals("6002") ))
				{
					isXiaoMaiShiFeiBoZhongSH = true;
					quanxianList.add("小麦施肥播种");
					mokuaiList.add("xiaomaisfbz_shh");
					tupianList.add(R.drawable.shehuihua);
				}
				else if (!isGaoLiangTongFangTongZhiSH&&(name.equals("6011") ||name.equals("6012") ))
				{
					isGaoLiangTongFangTongZhiSH = true;
					quanxianList.add("高粱统防统治");
					mokuaiList.add("gaoliangtftz_shh");
					tupianList.add(R.drawable.shehuihua);
				}
				else if (!isYuMiShouHuoSH&&(name.equals("6021") ||name.equals("6022") ))
				{
					isYuMiShouHuoSH = true;
					quanxianList.add("玉米收获");
					mokuaiList.add("yumishouhuo_shh");
					tupianList.add(R.drawable.shehuihua);
				}
				else if (!isGaoLiangShouHuoSH&&(name.equals("6031") ||name.equals("6032") ))
				{
					isGaoLiangShouHuoSH = true;
					quanxianList.add("高粱收获");
					mokuaiList.add("gaoliangshouhuo_shh");
					tupianList.add(R.drawable.shehuihua);
				}
				else if (!isYuMiJieGanHuanTianSH&&(name.equals("6041") ||name.equals("6042") ))
				{
					isYuMiJieGanHuanTianSH = true;
					quanxianList.add("玉米秸秆还田");
					mokuaiList.add("yumijght_shh");
					tupianList.add(R.drawable.shehuihua);
				}
				else if (!isGaoLiangJieGanHuanTianSH&&(name.equals("6051") ||name.equals("6052") ))
				{
					isGaoLiangJieGanHuanTianSH = true;
					quanxianList.add("高粱秸秆还田");
					mokuaiList.add("gaoliangjght_shh");
					tupianList.add(R.drawable.shehuihua);
				}
				else if (!isDaDouShouHuoSH&&(name.equals("6104") ||name.equals("6105") ))
				{
					isDaDouShouHuoSH = true;
					quanxianList.add("大豆收获");
					mokuaiList.add("dadoushouhuo_shh");
					tupianList.add(R.drawable.shehuihua);
				}
				else if (!isMaLingShuShouHuoSH&&(name.equals("6106") ||name.equals("6107") ))
				{
					isMaLingShuShouHuoSH = true;
					quanxianList.add("马铃薯收获");
					mokuaiList.add("malingshushouhuo_shh");
					tupianList.add(R.drawable.shehuihua);
				}
				else if (!isYuMiShouHuoHuanTianSH&&(name.equals("6114") ||name.equals("6115") ))
				{
					isYuMiShouHuoHuanTianSH = true;
					quanxianList.add("玉米收获还田");
					mokuaiList.add("yumishjieganht_shh");
					tupianList.add(R.drawable.shehuihua);
				}
			}
		}
	}

	/**
	 * Only raises isStop for the lookup retries. It does not stop MyService or the socket thread
	 * started in onCreate.
	 */
	@Override
	protected void onDestroy()
	{
		//设定开关
		isStop = true;
		super.onDestroy();
	}
}

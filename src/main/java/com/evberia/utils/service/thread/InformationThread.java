package com.evberia.utils.service.thread;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evberia.utils.des.DESUtils;
import com.evberia.utils.gridAdapter.BadgeView;
import com.evberia.utils.parser.JsonParserUtil;
import com.evberia.utils.util.HttpUtil;
import com.evberia.utils.util.MyApp;
import com.evberia.zbaj.AccidentReportSearchActivity;
import com.evberia.zbaj.R;
import com.evberia.zbaj.YcInformationListActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *	在线信息多线程类
 */
public class InformationThread extends BaseThread implements Runnable {

	private static Long SLEEP_TIMES = 300000L;// 线程休眠时间

	// 初始化方法所用成员变量
	private String url;
	private MyApp myApp;
	private String userCode = "";

	// 成员变量一般设置变量
	private String data = "";
	private BadgeView badgeView;
	private ArrayList<HashMap<String, String>> listData;
	
	
	private int informationTaskMaxId = 0;
	private int wclReportMaxId = 0;
	private int ysbNum = 0;
	private int wclNum = 0; 
	
	private int informationTaskNums = 0; //信息提醒数
	private int notReadaccidentReportNum = 0;  //事故信息提醒数
	private int newNotReadaccidentReportNum = 0;  //最新的事故信息提醒数
	
	private ArrayList<HashMap<String, String>> notice = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> db = new ArrayList<HashMap<String, String>>();

	Handler handler = new Handler();

	Runnable runnableShow = new Runnable() {

		@Override
		public void run() {

		}

	};

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public MyApp getMyApp() {
		return myApp;
	}

	public void setMyApp(MyApp myApp) {
		this.myApp = myApp;
	}

	public InformationThread(Context context) {
		mContext = context;
	}

	@Override
	public void run() {

		while (isRunning()) {
			try {
				// 获取数据，发送消息通知等操作
				System.out.println("==================读取数据的线程已启动=================");
				getInfoNums();
				// 请求服务器

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// 休眠模块
					if (Thread.currentThread().isAlive() && isRunning()) { 
						Thread.sleep(SLEEP_TIMES);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
		}

	}
	
	
/**
 * 获取待办事务数
 */
	public void getInfoNums(){
		url = HttpUtil.SERVER_ADDRESS + "appStatic/dailywork/getData";// 访问后台的url

		// 请求数据模块
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode",myApp.getUserCode());
		params.addBodyParameter("appToken",myApp.getAppToken());

		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					// 开始加载，可以输出到控制台
					@Override
					public void onStart() {
						// 加载时提示信息
						Log.d("TAG", "数据加载中...");
					}

					// 加载失败，可以输出到控制台
					@Override
					public void onFailure(HttpException error, String msg) {
						// 加载失败时提示信息
						Log.d("msg===", msg);
					}

					// 加载成功，可以输出到控制台或者进行解析
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 加载成功后要进行的操作
						data = DESUtils.decryptDES(responseInfo.result);
						System.out.println("===================================从后台获取到的数据" + data);
						JsonParserUtil jpu = new JsonParserUtil(data);
						listData = jpu.getData();
						LogUtils.i(listData.size() + "");
						System.out.println("listData.size()：" + listData.size());

						HashMap<String, String> mapNum = new HashMap<String, String>();
						 
						if (listData.size() != 0) {

							mapNum = listData.get(0);

							try { 
								//信息提醒数(会议、通知)  
								informationTaskNums = Integer.parseInt(mapNum
										.get("informationTaskNums"));
								
								notReadaccidentReportNum = Integer.parseInt(mapNum
										.get("notReadaccidentReportNum"));
								
								
								
							 

								NotificationManager mNotificationManager = (NotificationManager) mContext .getSystemService(Context.NOTIFICATION_SERVICE);
								
								//会议，通知 
								 if(informationTaskNums >0){
									 //消息推送 
									 int icon = android.R.drawable.stat_notify_chat;
								      CharSequence tickerText = "淄博村居安全管理系统";
								      long when = System.currentTimeMillis();
								      CharSequence contentTitle = "淄博村居安全管理系统";
								      CharSequence contentText = "您有" +informationTaskNums+ "条未查看的通知";
								      final int NOTIFICATION_ID = 1006;
								      Notification notification = new Notification(icon, tickerText, when);
								      Context context = mContext;
										Intent openintent = new Intent(mContext,
												YcInformationListActivity.class);
										 Bundle bl = new Bundle(); 
										 bl.putString("type", "informationTask");
										 bl.putString("Maxid", "" + informationTaskMaxId);  
										 openintent.putExtras(bl); 
										final int requestCode = 1006;
                                        PendingIntent contentIntent = PendingIntent
												.getActivity(context, requestCode,
														openintent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.setLatestEventInfo(context,
												contentTitle, contentText, contentIntent);

										MediaPlayer mediaPlayer =createLocalMp3(); //加载res/raw下的提示音
										mediaPlayer
												.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
													
													@Override
													public void onCompletion(
															MediaPlayer mp) {
														mp.release();
													}
												});
										try {
											mediaPlayer.prepare();
											mediaPlayer.start();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										} 

			                            mNotificationManager.notify(NOTIFICATION_ID, notification);
								 }
							 
								//事故信息
								if(notReadaccidentReportNum > 0){
									(InformationThread.this.myApp).setNotReadaccidentReportNum(notReadaccidentReportNum);
									int icon = android.R.drawable.stat_notify_chat;
								      CharSequence tickerText = "淄博村居安全管理系统";
								      long when = System.currentTimeMillis();
								      CharSequence contentTitle = "淄博村居安全管理系统";
								      CharSequence contentText = "您有" +notReadaccidentReportNum+ "条未查看事故报告";
								      final int NOTIFICATION_ID = 1019;
								      Notification notification = new Notification(icon, tickerText, when); 
									 Context context = mContext; 
			                            Intent openintent = new Intent(mContext,
			                            		AccidentReportSearchActivity.class);
			                            
										 Bundle bl = new Bundle(); 
										 bl.putString("type", "tongzhi");
										 openintent.putExtras(bl); 
										 final int requestCode = 1019;
			                            PendingIntent contentIntent = PendingIntent
			                                    .getActivity(context, requestCode,
			                                            openintent,
			                                            PendingIntent.FLAG_UPDATE_CURRENT); 

			                            notification.setLatestEventInfo(context,
			                                    contentTitle, contentText, contentIntent);
			                            MediaPlayer mediaPlayer = createLocalMp3(); //加载res/raw下的提示音
			                            mediaPlayer
			                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			                                
			                                @Override
			                                public void onCompletion(
			                                        MediaPlayer mp) {
			                                    mp.release();
			                                }
			                            });
			                            try {
			                                mediaPlayer.prepare();
			                                mediaPlayer.start();
			                            } catch (IllegalStateException e) {
			                                e.printStackTrace();
			                            }catch (Exception e) {
			                                e.printStackTrace();
			                            }
										 

			                            mNotificationManager.notify(NOTIFICATION_ID, notification);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}
					

				});


	}

	

	public int getMaxId(String type) {
		int i = 0;
		SharedPreferences sharf = mContext.getSharedPreferences(
				"zcaj_max_info", Context.MODE_PRIVATE);
		if ("wclReportMaxId".equals(type)) {
			i = sharf.getInt("wclReportMaxId", 0);
		} else if ("informationMaxId".equals(type)) {
			i = sharf.getInt("informationMaxId", 0);
		}
		return i;
	}

	public MediaPlayer createLocalMp3() {
		 
	    MediaPlayer mp = MediaPlayer.create( mContext, R.raw.msg);

	    mp.stop();

	    return mp;

	}

}

/*
 * Lets the user tick one or more second-level illegal behaviours under a parent category, describe
 * the problem, attach photos, and then either submit a report or phone the selected department.
 * onCreate reads parentId and a display name from the launching Intent. getData posts the user's
 * credentials, DES-decrypts the reply, and FillData binds it as a JSON array to a list adapter
 * that shares the selectedhm map of ticked items keyed by id. Photos come from the camera or from
 * ImageMainActivity through onActivityResult, are copied into FileUtil.PHOTO_FOLDER under random
 * names, and are tracked in listPhotoNames and the gallery adapter; submit sends the selection and
 * these files in one POST. ActivityManager keeps a single registered instance of this screen in
 * the application's shared activity map.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.utils.adapter.SecondIllegalBehaviorListAdapter;
import com.evberia.utils.cameraAdapter.HorizontalScrollViewAdapter;
import com.evberia.utils.cameraAdapter.MyHorizontalScrollView;
import com.evberia.utils.des.DESUtils;
import com.evberia.utils.util.FileUtil;
import com.evberia.utils.util.HttpUtil;
import com.evberia.utils.util.MyApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondIllegalBehaviorListActivity extends Activity {

	@ViewInject(R.id.titleText2)
	private TextView titleText2;
	@ViewInject(value = R.id.titleText, parentId = R.id.topLayout)
	private TextView titleText;
	
	@ViewInject(R.id.lvList)
	private ListView list;
	@ViewInject(R.id.problem)
	private EditText problem;
	//拍照、本地图库相关
	@ViewInject(R.id.galley)
	private MyHorizontalScrollView imageGallyView;
	private HorizontalScrollViewAdapter imageAdapter;
	
	/**
	 * Field initialisers run after the instance exists, so this reference is usable for the
	 * dialogs, toasts and adapters created below.
	 */
	private Context mContext = SecondIllegalBehaviorListActivity.this;
	private String url;
	private ProgressDialog progressDialog;
	private MyApp myApp;
	private String parentId;
	private String illegalBehaviorId;
	private String saveUrl;
	
	//所选部门的电话号码
	private String OrgTel;
	
	int requestCode = 2;// 请求码、
	private int REQUEST_CODE = 2;
	// 拍照返回码
	final int TAKE_PICTURE = 10;
	
	/**
	 * Holds the last server reply. getData stores the decrypted list JSON here, and submit later
	 * overwrites it with its result code, so its content depends on which request finished last.
	 */
	private String data = "";
	/**
	 * Starts empty so that the reset button can rebuild the adapter before the list has loaded.
	 * FillData also leaves the previous array in place if parsing fails.
	 */
	private JSONArray secondIllegalBehaviorList = new JSONArray();
	private SecondIllegalBehaviorListAdapter secondIllegalBehaviorListAdapter;
	
	//记录被选中的非法违法行为
	private HashMap<String, JSONObject> selectedhm = new HashMap<String, JSONObject>();
	
	/**
	 * Fixed path that the camera writes each capture to. onActivityResult copies it to a random
	 * name and deletes it, so the next capture can reuse the path.
	 */
	private String defaultPhoto = FileUtil.PHOTO_FOLDER+File.separator+"default.jpg";
	private String photoFolder = FileUtil.PHOTO_FOLDER;
	/**
	 * Holds bare file names without the folder; submit prefixes photoFolder when attaching them.
	 * It is null until the first photo is added or the form is reset.
	 */
	private List<String> listPhotoNames = null;
	private String fileName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.secondillegalbehaviorlist);
		MyApplicationExit.getInstance().addActivity(SecondIllegalBehaviorListActivity.this);
		myApp = (MyApp) getApplicationContext();
		ViewUtils.inject(this);
		
		Intent intent = this.getIntent();
		Bundle bl = intent.getExtras();
		// The launching Intent must carry extras, or getExtras returns null and this call throws.
		// parentId is sent with both the list request and the save request.
		parentId = bl.getString("parentId");
		String name = bl.getString("name");
		
		titleText.setText("非法违法行为上报");
		titleText2.setText(name);
		
		// getData posts to this address; the save request builds its own address in submit.
		url = HttpUtil.SERVER_ADDRESS + "appStatic/illegalmanage/getSecondIllegalBehaviorList?a=1";
		
		getData();
		
		// Registers this instance in the shared activity map. onRestart and onResume repeat the
		// call, so the map always points at the most recently shown instance.
		ActivityManager();
	}
	@OnClick(R.id.goback)
	public void goBack(View v){
		this.finish();
	};
	@OnClick(R.id.btnSubmit)
	public void mButtonSubmit(View v)
	{
		submit();
	}
	@OnClick(R.id.btnRest)
	public void mButtomRest(View v)
	{
		problem.setText("");
		OrgTel = "";
		// A new map is built instead of clearing the old one, and it is passed to a new adapter,
		// so the rebuilt list starts with nothing ticked.
		selectedhm = new HashMap<String, JSONObject>();
		secondIllegalBehaviorListAdapter = new SecondIllegalBehaviorListAdapter(
				mContext, secondIllegalBehaviorList,selectedhm);
		list.setAdapter(secondIllegalBehaviorListAdapter);
		// The list has to be re-measured after every adapter change because its height is fixed
		// from its children rather than computed by the layout.
		setListViewHeightBasedOnChildren(list);
		secondIllegalBehaviorListAdapter.notifyDataSetChanged();
		//重置判断图片的变量
		listPhotoNames = new ArrayList<String>();
		fileName = "";
		if (imageAdapter == null) {
			imageAdapter = new HorizontalScrollViewAdapter(mContext, "LOCAL");
			// 首先清空SRC
			imageAdapter.clearAllSrc();
			imageGallyView.setAdapter(imageAdapter);
		} else {
			imageAdapter.clearAllSrc();
			imageGallyView.setAdapter(imageAdapter);
			imageAdapter.notifyDataSetChanged();
		}
		
	}
	@OnClick(R.id.btnTel)
	public void mButtomTel(View v)
	{
		// The adapter owns the live selection. Before the data has loaded it is null, and the
		// check then falls back to the map held in this field.
		if (secondIllegalBehaviorListAdapter != null)
			selectedhm = secondIllegalBehaviorListAdapter.getSelectedhm();
		if(selectedhm.size() == 0){
			Toast.makeText(mContext, "您没有选择非法违法行为，暂时无法呼出！", Toast.LENGTH_LONG).show();
		}else if(selectedhm.size() == 1){
			// With exactly one entry this loop runs once. A missing "tel" key makes getString
			// throw, and OrgTel becomes empty, which leads to the toast below.
			Iterator<Map.Entry<String, JSONObject>> iter = selectedhm.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, JSONObject> entry = iter.next();
				JSONObject value = entry.getValue();
				try {
					OrgTel = value.getString("tel");
				} catch (JSONException e) {
					e.printStackTrace();
					OrgTel = "";
				}
			}
			if(OrgTel == null || OrgTel.equals("")){
				Toast.makeText(mContext, "您没有选择非法违法行为或者该部门没有预留电话，暂时无法呼出！", Toast.LENGTH_LONG).show();
			}else{
				new AlertDialog.Builder(mContext)
			    .setTitle("呼叫确认")//提示框标题
			    .setMessage("您要呼叫是号码是'"+OrgTel+"',是否确认呼出？")//提示消息
			    .setNegativeButton("是",//设置确定按钮
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	// ACTION_CALL dials the number straight away instead of opening the
			            	// dialer. It is reached only from the button labelled yes; the other
			            	// button just closes the dialog.
			            	Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + OrgTel));
		    			    startActivity(phoneIntent);
			            }
			        })
			    .setPositiveButton("否", null)
			    .show();
			}
		}else{
			Toast.makeText(mContext, "您选择了多个非法违法行为，暂时无法呼出！", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 拍照点击事件
	 * @param v
	 */
	@OnClick(R.id.tvSkuPic)
	public void mPhoto(View v) {
		// The choice list is stored in a field and rebuilt on each tap. Item index 0 is the camera
		// and index 1 is the local image browser, matching the switch below.
		select = new String[] { "拍照上传", "本地浏览" };

		new AlertDialog.Builder(SecondIllegalBehaviorListActivity.this)
				.setTitle("选择")
				.setItems(select,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {

								// Photograph
								case 0: { 
									String fileLocalPath = FileUtil.PHOTO_FOLDER;
									
									File fd = new File(fileLocalPath);
									if (!fd.exists()) {
										// The folder must exist before the camera can write
										// defaultPhoto into it.
										fd.mkdirs();
									}

									if (!fd.exists()) {
										SecondIllegalBehaviorListActivity.this.getFilesDir().getAbsolutePath();
									}
									// 拍照
									Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
									// 指定拍照输出文件
									intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(defaultPhoto)));
									// The result arrives in onActivityResult under TAKE_PICTURE,
									// and the image itself is read from defaultPhoto rather than
									// from the returned Intent.
									startActivityForResult(intent, TAKE_PICTURE);
									break;
								}
								// 图片浏览
								case 1: {
									Intent intent = new Intent();
									intent.setClass(
											SecondIllegalBehaviorListActivity.this,
											ImageMainActivity.class);
									// Request code 11 selects the browsing branch in
									// onActivityResult, where the chosen paths come back as a JSON
									// string extra.
									startActivityForResult(intent, 11);
									break;

								}
								default:
									break;
								}

							}

						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i("=" + resultCode + "--" + requestCode);

		// 设定标准照片目录
		File folderAddr = new File(photoFolder);
		// Makes sure the target folder exists before either branch copies images into it.
		if (!(folderAddr.exists() && folderAddr.isDirectory())) {
			folderAddr.mkdirs();
		}

		// 拍照回调
		if (requestCode == TAKE_PICTURE) {

			// A cancelled capture leaves no file to process, so only RESULT_OK is handled.
			if (resultCode == Activity.RESULT_OK) {
				String randomFileName = FileUtil.randomFileName() + ".jpg";
				
				
				// Copies the capture to a unique name so that the next shot can reuse defaultPhoto
				// without overwriting earlier photos.
				FileUtil.dealImage(defaultPhoto, photoFolder + File.separator + randomFileName);
				
				File defaultFile = new File(defaultPhoto);
				defaultFile.delete();// 删除默认图片；

				if (listPhotoNames == null) {
					listPhotoNames = new ArrayList<String>();
				}
				listPhotoNames.add(randomFileName);
				// The gallery adapter is created lazily on the first photo; later photos are
				// appended to the same adapter.
				if (imageAdapter == null) {
					imageAdapter = new HorizontalScrollViewAdapter(mContext,"LOCAL");
					imageAdapter.addSrc(photoFolder + File.separator+ randomFileName);
					imageGallyView.setAdapter(imageAdapter);
				} else {
					imageAdapter.addSrc(photoFolder + File.separator + randomFileName);
					imageGallyView.setAdapter(imageAdapter);
					imageAdapter.notifyDataSetChanged();
				}
					
			}
		}

		// 本地浏览回调
		if (requestCode == 11) {
			// The Intent is null when the user leaves the browser without choosing, and in that
			// case nothing is added.
			if (data != null) {
				// 获取点中路径
				String picPath = data.getExtras().getString("picPath");
				try {
					JSONArray jsonArray = new JSONArray(picPath);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						String path = json.getString("path");
						
						// split takes a regex, so the dot is escaped. For "a.b.png" the parts are
						// a, b and png, and the extension is png; a name with no dot gives the
						// whole name as its extension.
						String[] fileNames = json.getString("fileName").split("\\.");
						// 获取文件扩展名
						String fileType = fileNames[fileNames.length - 1];
						// 拼凑新文件名
						String randomFileName = FileUtil.randomFileName()+ i +"." + fileType;
						
						try {
							FileUtil.dealImage(path, photoFolder + File.separator + randomFileName);	
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("赋值失败");
						} finally{
							// This runs in finally, so the name is recorded and shown in the
							// gallery whether or not the copy succeeded.
							if (listPhotoNames == null) {
								listPhotoNames = new ArrayList<String>();
							}
							listPhotoNames.add(randomFileName);
							if (imageAdapter == null) {
								imageAdapter = new HorizontalScrollViewAdapter(mContext,"LOCAL");
								imageAdapter.addSrc(photoFolder + File.separator + randomFileName);
								imageGallyView.setAdapter(imageAdapter);
							} else {
								imageAdapter.addSrc(photoFolder + File.separator + randomFileName);
								imageGallyView.notifyDataSetChanged();

							}
						}
					}
					
				} catch (JSONException e) {
				}
				
			}

		}
	}
	
	private void FillData() {

		try {
			// If the decrypted text is not a JSON array, the exception is printed and the previous
			// array stays bound.
			secondIllegalBehaviorList = new JSONArray(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter receives the shared selection map; submit and the call button later read the
		// selection back through getSelectedhm.
		secondIllegalBehaviorListAdapter = new SecondIllegalBehaviorListAdapter(
				mContext, secondIllegalBehaviorList,selectedhm);
		list.setAdapter(secondIllegalBehaviorListAdapter);
		// setListViewHeightBasedOnChildren reads the adapter from the ListView, so it must run
		// after setAdapter.
		setListViewHeightBasedOnChildren(list);
	}

	public void getData() {
		RequestParams params = new RequestParams();
		// Both requests authenticate with the user code and token held by the application object.
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		params.addBodyParameter("parentId", parentId);
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);

		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				System.out.println("==========onStart");
				// The dialog is stored in a field so that the success and failure callbacks can
				// close it.
				progressDialog = ProgressDialog.show(mContext, "请稍等...","数据加载中...", true);
			}

			@Override
			public void onLoading(long total, long current,boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				data = responseInfo.result;
				LogUtils.i("===1="+data);
				// The reply body is DES-encrypted, and FillData expects the decrypted text to be a
				// JSON array.
				data = DESUtils.decryptDES(data);
				LogUtils.i("==="+data);
				FillData();
				progressDialogClose();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialogClose();
				showDialog("网络异常，请稍候再试或联系管理员");
			}
		});
	}

	public void progressDialogClose() {
		// Relies on onStart having already assigned progressDialog; progressDialogCancel, used by
		// submit, checks for null first.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * 消息提示框
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext)
				.setTitle("消息提示")
				.setMessage(mess)
				.setNegativeButton(
						"确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}

	
	
	/**
	 * 计算动态调整ListView在ScrollView的高度
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {  
	    // 获取ListView对应的Adapter  
	    ListAdapter listAdapter = listView.getAdapter();   
	    // With no adapter there is nothing to measure, and the current height is kept.
	    if (listAdapter == null) {  
	        return;  
	    }  
	  
	    int totalHeight = 0;  
	    for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目  
	        // Each row is inflated fresh with a null convertView. measure(0, 0) passes UNSPECIFIED
	        // specs, so every row reports its natural height.
	        View listItem = listAdapter.getView(i, null, listView);  
	        listItem.measure(0, 0); // 计算子项View 的宽高  
	        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
	    }  
	  
	    ViewGroup.LayoutParams params = listView.getLayoutParams();  
	    // Adds the dividers between rows. For example, three rows of 100 px with a 2 px divider
	    // give 300 + 2 × 2 = 304 px.
	    params.height = totalHeight  
	            + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
	    ((ViewGroup.MarginLayoutParams)params).setMargins(10, 10, 10, 10);//setMargins(左，上，右，下);
	    listView.setLayoutParams(params);  
	}  
	
	/***
	 * 正式提交
	 */
	public void submit(){
		if (secondIllegalBehaviorListAdapter != null)
			selectedhm = secondIllegalBehaviorListAdapter.getSelectedhm();
		
		// Joins the selected ids with ";", for example keys 12 and 15 give "12;15". The order
		// follows HashMap iteration, not the order in which items were ticked.
		if (selectedhm.size()>=1) {
			illegalBehaviorId = "";
			Iterator<Map.Entry<String, JSONObject>> iter = selectedhm.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, JSONObject> entry = iter.next();
				if (illegalBehaviorId.equals("")) {
					illegalBehaviorId = illegalBehaviorId + entry.getKey();
				} else {
					illegalBehaviorId = illegalBehaviorId + ";" + entry.getKey();
				}
			}
			
		} else {
			// With nothing selected, the method returns before any request is built.
			showDialog("请选择非法违法行为!");
			return;
		}
		saveUrl = HttpUtil.SERVER_ADDRESS + "appStatic/illegalmanage/saveIllegal";
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		params.addBodyParameter("is_weifa", "0");
		// Location values are turned into text by string concatenation, whatever MyApp currently
		// holds.
		params.addBodyParameter("longitude", myApp.getLongitude()+"");
		params.addBodyParameter("latitude", myApp.getLatitude()+"");
		params.addBodyParameter("illegalBehaviorId", illegalBehaviorId);
		params.addBodyParameter("problem", problem.getText().toString());
		params.addBodyParameter("parentId", parentId);
		
		// 每次提交重新拼接文件名
		fileName = "";
		if (listPhotoNames != null && !"".equals(listPhotoNames)) {
			for (int i = 0; i < listPhotoNames.size(); i++) {
				LogUtils.i("==listPhotoNames="+photoFolder + File.separator +listPhotoNames.get(i));
				// Each photo becomes a multipart field named file0, file1, and so on. fileName
				// lists the same names in the same order, for example "a.jpg;b.jpg".
				params.addBodyParameter("file"+i, new File(photoFolder + File.separator + listPhotoNames.get(i)));
				
				//文件名以;分隔
				fileName += listPhotoNames.get(i);
				if (i< listPhotoNames.size()-1) {
					fileName +=";";
				}
			}
		} 
		
		params.addBodyParameter("fileName", fileName);
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, saveUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						progressDialog = ProgressDialog.show(mContext, "请稍等...", "数据提交中...", true);
					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						data = responseInfo.result;
						// The server signals success with the literal body "1"; any other body is
						// treated as a failure.
						if (data.equals("1")) {
							new AlertDialog.Builder(mContext).setTitle("提示信息").setMessage("提交成功")
							.setNegativeButton("确定",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											
											SecondIllegalBehaviorListActivity.this.finish();
											
											// Closes the earlier screens of this reporting flow
											// that are registered in the shared map before
											// returning to OperationActivity.
											HashMap<String, Activity> acMap = myApp.getAcMap();
											if (acMap.containsKey("IllegalManageUpActivity"))
											{
												acMap.get("IllegalManageUpActivity").finish();
												acMap.remove("IllegalManageUpActivity");
											}
											if (acMap.containsKey("FirstIllegalBehaviorListActivity"))
											{
												acMap.get("FirstIllegalBehaviorListActivity").finish();
												acMap.remove("FirstIllegalBehaviorListActivity");
											}
											
											//返回主界面
											Intent intent = new Intent();
											intent.setClass(SecondIllegalBehaviorListActivity.this, OperationActivity.class);
											Bundle bl = new Bundle();
											intent.putExtras(bl);
											startActivityForResult(intent, REQUEST_CODE);
										}
								}).show();

						} else {
							showDialog("提交失败");
						}
						// Runs after the result dialog has been built, so the progress dialog
						// closes whichever branch was taken.
						progressDialogCancel();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialogCancel();
						showDialog("网络异常，请稍候再试或联系管理员");
					}
		});
	}
	public void progressDialogCancel() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	
	//***************************为控制时时刻刻只有一个处于活跃状态的Activity代码*********************************
	@Override 
    protected void onRestart() {
        super.onRestart();
        ActivityManager();
    }
	@Override
    protected void onResume() {
        super.onResume();
        ActivityManager();
    }
	public void ActivityManager() {
		// The map is keyed by simple class name, so each screen class has at most one entry.
		HashMap<String, Activity> acMap = myApp.getAcMap();
		if (acMap.containsKey(SecondIllegalBehaviorListActivity.class.getSimpleName()))
		{
			// If the entry is this same instance, it is only removed and then put back below. A
			// different instance is finished first, so only one copy of this screen stays open.
			if(this == acMap.get(SecondIllegalBehaviorListActivity.class.getSimpleName())){
				acMap.remove(SecondIllegalBehaviorListActivity.class.getSimpleName());
			}else{
				acMap.get(SecondIllegalBehaviorListActivity.class.getSimpleName()).finish();
				acMap.remove(SecondIllegalBehaviorListActivity.class.getSimpleName());
			}
		}
		acMap.put(SecondIllegalBehaviorListActivity.class.getSimpleName(),this);
		// Writes the map back so that other screens see the updated registration.
		myApp.setAcMap(acMap);
	}
	//***************************为控制时时刻刻只有一个处于活跃状态的Activity代码*********************************
	
	/*****************将文件从源路径复制到目标路径*************************/
	public static void copyFile(File sourceFile, File targetFile) throws IOException {
		        // Copies sourceFile to targetFile in 5 KB chunks; any I/O error propagates to the
		        // caller.
		        BufferedInputStream inBuff = null;
		        BufferedOutputStream outBuff = null;
		        try {
		            // 新建文件输入流并对它进行缓冲
		            inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
		            // 新建文件输出流并对它进行缓冲
		            outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
		            // 缓冲数组
		            byte[] b = new byte[1024 * 5];
		            int len;
		            // read returns -1 at end of stream, and each write copies only the len bytes
		            // actually read.
		            while ((len = inBuff.read(b)) != -1) {
		                outBuff.write(b, 0, len);
		            }
		            // 刷新此缓冲的输出流
		            outBuff.flush();
		        } finally {
		            // 关闭流
		            if (inBuff != null)
		                inBuff.close();
		            // The finally block closes whichever streams were opened, including when the
		            // copy fails partway.
		            if (outBuff != null)
		                outBuff.close();
		        }
	}
	
	
		/**
		 * Holds the photo source choices that mPhoto shows in its dialog.
		 */
		private String[] select = null;
		private List<String> fileList = new ArrayList<String>();
	
}

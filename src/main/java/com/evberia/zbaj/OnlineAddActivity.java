/*
 * Form for submitting a new online question with a chosen department, title, industry, content and
 * optional photos. The department is picked in OnlineBehaviorTreeActivity, launched from
 * addButtonListener; onActivityResult stores its label in the picker field and its value in id.
 * Each camera shot is written to a fixed default file, then turned by FileUtil.dealImage into a
 * randomly named file in the photo folder, which is tracked in both listPhotoNames and the gallery
 * adapter. submit validates the fields, posts them with each listed photo as a file part, and
 * closes the screen after the server answers "1".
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
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evberia.utils.cameraAdapter.HorizontalScrollViewAdapter;
import com.evberia.utils.cameraAdapter.MyHorizontalScrollView;
import com.evberia.utils.tree.EditTextWithAdd;
import com.evberia.utils.tree.EditTextWithAddInterFace;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OnlineAddActivity extends Activity implements
		EditTextWithAddInterFace {
	@ViewInject(R.id.ywwtbt)
	private EditText ywwtbt;
	@ViewInject(R.id.ywnr)
	private EditText ywnr;
	@ViewInject(R.id.ywhyly)
	private EditText ywhyly;

	@ViewInject(R.id.ywselectIllegalBehavior)
	private EditTextWithAdd selectIllegalBehavior;

	@ViewInject(parentId = R.id.topLayout, value = R.id.titleText)
	private TextView titleText;
	// 追加图片列表
	@ViewInject(R.id.galley)
	private MyHorizontalScrollView imageGallyView;

	/**
	 * Created on the first photo or on reset, then reused; it holds full file paths for the
	 * gallery.
	 */
	private HorizontalScrollViewAdapter imageAdapter;

	private MyApp myApp;
	private Context mContext = this;

	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	final int TAKE_PICTURE = 10;
	final int BACK_DETAIL = 5;

	private String saveUrl;
	/**
	 * Camera output path shared by every shot; the file is deleted after each shot is processed.
	 */
	private String defaultPhoto = FileUtil.PHOTO_FOLDER + File.separator
			+ "default.jpg";
	// 文件保存的根目录

	private String photoFolder = FileUtil.PHOTO_FOLDER;
	/**
	 * Null until the first photo or a reset; holds bare file names relative to photoFolder.
	 */
	private List<String> listPhotoNames = null;

	/**
	 * Semicolon-joined photo names, rebuilt on each submit.
	 */
	private String fileName = "";

	private ProgressDialog progressDialog;
	private String data = "";

	private String selectedNodes;
	/**
	 * Used as the request code when launching the picker, and compared with the result code when
	 * it returns.
	 */
	final int SELECTNODESREQUEST = 20;
	private String id;// 选中的咨询部门
	int requestCode = 2;
	private int REQUEST_CODE = 2;

	Handler handler = new Handler();
	Runnable runnableShow = new Runnable() {
		@Override
		public void run() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_add);
		MyApplicationExit.getInstance().addActivity(this);
		// Pan mode keeps the focused input visible when the soft keyboard opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		myApp = (MyApp) this.getApplicationContext();
		ViewUtils.inject(this);
		titleText.setText("在线问答");
		// Passes this activity to the department field; the activity implements
		// EditTextWithAddInterFace through addButtonListener and delButtonListener below.
		selectIllegalBehavior.setActivity(this);
		Intent in = getIntent();
		Bundle bl = in.getExtras();
	}

	@OnClick(R.id.mButtonSubmit)
	public void mButtonSubmit(View v) {
		submit();
	}

	@OnClick(R.id.backImageView)
	public void goBack(View v) {
		this.finish();
	}

	@OnClick(R.id.mButtomRest)
	public void mButtomRest(View v) {
		// Clears every input, the department id and the photo list; the adapter is created if
		// needed, so the gallery ends up empty in both branches.
		selectIllegalBehavior.setText("");
		ywwtbt.setText("");
		ywhyly.setText("");
		ywnr.setText("");
		id = "";
		listPhotoNames = new ArrayList<String>();
		fileName = "";
		if (imageAdapter == null) {
			imageAdapter = new HorizontalScrollViewAdapter(mContext, "LOCAL");
			imageAdapter.clearAllSrc();
			imageGallyView.setAdapter(imageAdapter);
		} else {
			imageAdapter.clearAllSrc();
			imageGallyView.setAdapter(imageAdapter);
			imageAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.mPhoto)
	public void mPhoto(View v) {
		// Creates the photo folder if missing, then asks the camera app to write the shot to
		// defaultPhoto; onActivityResult picks it up under TAKE_PICTURE.
		String fileLocalPath = FileUtil.PHOTO_FOLDER;
		File f = new File(fileLocalPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		String path = "";
		if (f.exists()) {
			path = f.getAbsolutePath();
		} else {
			path = this.getFilesDir().getAbsolutePath();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile((new File(defaultPhoto))));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i("=" + resultCode + "--" + requestCode);
		// 选择咨询部门
		if (resultCode == SELECTNODESREQUEST && data != null) {
			Bundle bundle = data.getExtras();
			selectIllegalBehavior.setText(bundle.getString("Text"));
			id = bundle.getString("Value");
		}

		// 拍照返回
		if (requestCode == TAKE_PICTURE) {
			File folderAddr = new File(photoFolder);

			// The folder is recreated if missing because the processed image is written into it.
			if (!folderAddr.exists() || !folderAddr.isDirectory()) {
				folderAddr.mkdirs();
			}
			if (resultCode == RESULT_OK) {
				// Example: a random name r becomes photoFolder/r.jpg; defaultPhoto is then deleted
				// so the next shot starts from no file.
				String randomFileName = FileUtil.randomFileName() + ".jpg";
				FileUtil.dealImage(defaultPhoto, photoFolder + File.separator
						+ randomFileName);
				// 删除默认的图片
				new File(defaultPhoto).delete();
				if (listPhotoNames == null) {
					listPhotoNames = new ArrayList<String>();
				}
				listPhotoNames.add(randomFileName);
				// The adapter gets the full path, while listPhotoNames keeps only the bare name
				// that submit joins back to photoFolder.
				if (imageAdapter == null) {
					imageAdapter = new HorizontalScrollViewAdapter(mContext,
							"LOCAL");
					imageAdapter.addSrc(photoFolder + File.separator
							+ randomFileName);
					imageGallyView.setAdapter(imageAdapter);
				} else {
					imageAdapter.addSrc(photoFolder + File.separator
							+ randomFileName);
					imageGallyView.setAdapter(imageAdapter);
					imageAdapter.notifyDataSetChanged();
				}

			}
		}

	}

	public void submit() {
		saveUrl = HttpUtil.SERVER_ADDRESS + "appStatic/online/saveOnline";
		// 校验
		if (id != null && !"".equals(id)) {
			if (ywwtbt.getText().toString().equals("")) {
				showDialog("标题不能为空");
			} else if (ywnr.getText().toString().equals("")) {
				showDialog("内容不能为空");
			} else {
				RequestParams params = new RequestParams();
				params.addBodyParameter("userCode", myApp.getUserCode());
				params.addBodyParameter("appToken", myApp.getAppToken());
				params.addBodyParameter("orgid", id);
				params.addBodyParameter("ywwtbt", ywwtbt.getText().toString());
				params.addBodyParameter("ywhyly", ywhyly.getText().toString());
				params.addBodyParameter("ywnr", ywnr.getText().toString());

				// 现场图片
				fileName = "";
				if (listPhotoNames != null && !"".equals(listPhotoNames)) {
					// Photo i goes up as part "file"+i, and the names are joined by ";"; e.g.
					// [a.jpg, b.jpg] gives parts file0 and file1 and fileName "a.jpg;b.jpg".
					for (int i = 0; i < listPhotoNames.size(); i++) {
						LogUtils.i("==listPhotoNames=" + photoFolder
								+ File.separator + listPhotoNames.get(i));
						params.addBodyParameter("file" + i, new File(
								photoFolder + File.separator
										+ listPhotoNames.get(i)));
						fileName = fileName + listPhotoNames.get(i);
						if (i < listPhotoNames.size() - 1) {
							fileName = fileName + ";";
						}
					}
				}
				// Sent even when there are no photos, in which case it is "".
				params.addBodyParameter("fileName", fileName);
				HttpUtils http = new HttpUtils(
						HttpUtil.DEFAULT_CONN_TIMEOUT);
				http.send(HttpRequest.HttpMethod.POST, saveUrl, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								progressDialog = ProgressDialog.show(mContext,
										"请稍等...", "数据提交中...", true);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								data = responseInfo.result;
								// Only a body of exactly "1" counts as success; confirming that
								// dialog finishes the activity, and any other body shows the
								// failure message.
								if (data.equals("1")) {
									new AlertDialog.Builder(mContext)
											.setTitle("提示信息")
											.setMessage("提交成功")
											.setNegativeButton(
													"确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															finish();
														}
													}).show();
								} else {
									showDialog("提交失败");
								}
								// The progress dialog is closed after the result dialog has been
								// shown.
								progressDialogCancel();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								progressDialogCancel();
								showDialog("网络异常，请稍候再试或联系管理员");
							}
						});
			}
		} else {
			showDialog("咨询部门不能为空");
		}
	}

	/**
	 * The null check covers the case where onStart has not assigned a dialog.
	 */
	public void progressDialogCancel() {
		if (progressDialog != null)
			progressDialog.cancel();
	}

	/**
	 * The button handler is empty; pressing it only dismisses the dialog.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext).setTitle("提示信息").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	// 选择咨询部门按钮
	@Override
	public void addButtonListener() {
		// Sends the current id as selectedUserCodes; the choice comes back through
		// onActivityResult under code 20.
		Intent in = new Intent();
		in.setClass(this, OnlineBehaviorTreeActivity.class);
		Bundle bl = new Bundle();
		bl.putString("selectedUserCodes", id);
		in.putExtras(bl);
		startActivityForResult(in, SELECTNODESREQUEST);
	}

	/**
	 * 清除已选部门
	 */
	@Override
	public void delButtonListener() {
		// Clearing id makes submit refuse until a department is picked again.
		selectIllegalBehavior.setText("");
		id = "";
	}

	/**
	 * Unlike progressDialogCancel, this has no null check, so it needs a dialog already created by
	 * onStart.
	 */
	public void progressDialogClose() {
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
}

/*
 * Scans the public DCIM and Pictures folders for image files, shows them in a grid with a checkbox
 * each, and returns the checked ones as a JSON array string in the picPath extra. Each image is
 * one map in listData that the grid's SimpleAdapter reads. A tap flips that map's checked flag and
 * redraws, and the OK button collects the checked maps.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.evberia.utils.cameraAdapter.BitmapHelp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地图片浏览：勾选相册(DCIM、Pictures)中的图片，确定后以picPath返回
 */
public class ImageMainActivity extends Activity {

	@ViewInject(R.id.gvImages)
	private GridView gvImages;

	/**
	 * One map per image with keys path, fileName and checked; list positions equal grid positions,
	 * which itemClick relies on.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_main);
		MyApplicationExit.getInstance().addActivity(this);
		ViewUtils.inject(this);

		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		adapter = new SimpleAdapter(this, listData, R.layout.image_main_item,
				new String[] { "path", "checked" }, new int[] { R.id.ivImage, R.id.cbImage });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				// Only the image view is handled here, by loading the picture from its path;
				// returning false for the checkbox lets SimpleAdapter set it from the Boolean
				// checked value.
				if (view instanceof ImageView) {
					BitmapHelp.getBitmapUtils(ImageMainActivity.this).display((ImageView) view, text);
					return true;
				}
				return false;
			}
		});
		gvImages.setAdapter(adapter);
	}

	private void findImages(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that is missing or cannot be read, so such a folder is
		// skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Subfolders are searched depth first; for files the whole lowercased name must match,
			// so IMG_01.JPG is taken while photo.jpg.bak is not.
			if (file.isDirectory()) {
				findImages(file);
			} else if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp)")) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("path", file.getAbsolutePath());
				map.put("fileName", file.getName());
				map.put("checked", Boolean.FALSE);
				listData.add(map);
			}
		}
	}

	@OnItemClick(R.id.gvImages)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, Object> map = listData.get(position);
		map.put("checked", !(Boolean) map.get("checked"));
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.btnOk)
	public void mButtonOk(View v) {
		// With nothing checked the array stays empty and "[]" is still returned with RESULT_OK.
		JSONArray picPath = new JSONArray();
		try {
			for (HashMap<String, Object> map : listData) {
				if ((Boolean) map.get("checked")) {
					picPath.put(new JSONObject().put("path", map.get("path")).put("fileName", map.get("fileName")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("picPath", picPath.toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	@OnClick(R.id.goback)
	public void goBack(View v) {
		finish();
	}
}

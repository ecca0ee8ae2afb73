package com.evberia.utils.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 文件目录及图片处理
 */
public class FileUtil {

	public static final String PHOTO_FOLDER = Environment.getExternalStorageDirectory()
			+ File.separator + "zbaj" + File.separator + "photo";	//照片目录
	public static final String UPDATE_FOLDER = Environment.getExternalStorageDirectory()
			+ File.separator + "zbaj" + File.separator + "update";	//升级包目录

	private static final int MAX_SIZE = 1280;	//图片最长边

	/**
	 * 随机文件名(时间+随机数，不带扩展名)
	 */
	public static String randomFileName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
				+ new Random().nextInt(1000);
	}

	/**
	 * 按最长边缩小读入本地图片
	 */
	public static Bitmap getBitmapInLocal(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 把src的图片压缩后存为dest，不能解码时原样复制
	 */
	public static void dealImage(String src, String dest) {
		OutputStream out = null;
		try {
			new File(dest).getParentFile().mkdirs();
			Bitmap bitmap = getBitmapInLocal(src);
			out = new FileOutputStream(dest);
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} else {
				InputStream in = new FileInputStream(src);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}

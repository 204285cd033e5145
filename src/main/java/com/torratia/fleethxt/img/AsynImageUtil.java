/*
 * Static image helpers for chat photos and heads: a one-time ImageLoader set-up, two ways to
 * shrink a bitmap, timestamped photo names, and saving bitmaps as JPEG files under the SD
 * directories named in FileOperate. The save methods return the absolute path on success and "" on
 * any exception, so callers must treat an empty string as failure. SaveImageFile copies the
 * built-in head resources to disk once and skips files that already exist. UriChangeFilePath also
 * returns "" when it cannot resolve a Uri to a path.
 */
package com.torratia.fleethxt.img;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.util.SuperApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Image helpers: the image loader set-up, compression, and the image files on the SD card.
 * Paths are returned bare, without "file://".
 */
public class AsynImageUtil {

	// 初始化图片加载器
	public static void initImageLoader(Context context) {
		// Must run once before any displayImage call; the lowered thread priority keeps decoding
		// behind UI work, and LIFO loads the most recent request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Decodes a file scaled down by a whole factor to about 480x800, as
	 * FGChatPhotoDealActivity.lessenUriImages does.
	 */
	public static Bitmap CompressImage2(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the size: decodeFile returns null here and fills in outWidth
		// and outHeight.
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		int be = 1;
		// Width sets the factor for landscape or square images and height for portrait ones, and
		// be stays at least 1. For 1920x1080, 1920/480 = 4, giving about 480x270; for 1000x1500,
		// 1500/800 = 1 by integer division, so there is no shrinking. The decoder may round a
		// factor such as 3 down to a power of two.
		if (options.outWidth >= options.outHeight && options.outWidth > 480) {
			be = options.outWidth / 480;
		} else if (options.outWidth < options.outHeight && options.outHeight > 800) {
			be = options.outHeight / 800;
		}
		options.inSampleSize = be <= 0 ? 1 : be;
		// Returns null when the file can't be decoded.
		return BitmapFactory.decodeFile(path, options);
	}

	// 按质量压缩 (JPEG, quality 0-100)
	public static Bitmap CompressImage3(Bitmap image, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Goes through JPEG bytes so the returned bitmap carries the quality loss as a new bitmap;
		// any alpha is lost.
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	// 拍照的文件名
	public static String GetPhotoFileName() {
		// Gives "IMG_" plus year, month and day, an underscore, then hour, minute and second, in
		// the default time zone; two calls within the same second give the same name.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	public static String GetTakePhotoFileName() {
		return GetPhotoFileName();
	}

	/**
	 * Saves a chat image under SD_FIRST_PATH (cleared with the cache) in a new file; every call
	 * gives a new path.
	 */
	public static String SaveBitmapFile(Context context, String id, Bitmap bitmap) {
		try {
			File dir = new File(FileOperate.SD_FIRST_PATH);
			// The result of mkdirs is not checked; if the directory is still missing,
			// createTempFile throws and the method returns "".
			dir.mkdirs();
			return SaveBitmap(File.createTempFile("IMG_", ".jpg", dir), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 保存自己的头像, 每次一个新文件
	public static String SaveMyHeadFile(Context context, String id, Bitmap bitmap) {
		try {
			File dir = new File(FileOperate.SD_FOUR_PATH);
			dir.mkdirs();
			return SaveBitmap(File.createTempFile("myhead", ".jpg", dir), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 预览用的临时文件
	public static String SaveTempBitmapFile(Context context, String id, Bitmap bitmap) {
		try {
			File dir = new File(FileOperate.SD_FIRST_PATH);
			dir.mkdirs();
			// Always the same name, so each preview overwrites the last temp.jpg.
			return SaveBitmap(new File(dir, "temp.jpg"), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String SaveBitmap(File file, Bitmap bitmap) throws Exception {
		FileOutputStream fos = new FileOutputStream(file);
		// Quality 100 is the highest JPEG setting; any exception here goes to the caller's catch,
		// which returns "".
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.close();
		return file.getAbsolutePath();
	}

	/**
	 * Copies the special built-in heads (h67 system notices, h68 assistant, h69 phone messages)
	 * to SD_FOUR_PATH as files "h67".."h69", where head files are looked up.
	 */
	public static void SaveImageFile(Context context) {
		File dir = new File(FileOperate.SD_FOUR_PATH);
		dir.mkdirs();
		// Covers exactly h67, h68 and h69.
		for (int i = 67; i <= 69; i++) {
			File file = new File(dir, "h" + i);
			// An existing file is kept, so each head is copied only once unless the directory is
			// cleared.
			if (file.exists()) {
				continue;
			}
			InputStream is = null;
			OutputStream os = null;
			try {
				is = context.getResources().openRawResource(
						SuperApp.GetUserHead("h" + i));
				os = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, which ends the 1 KB copy loop.
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				os.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (os != null) {
						os.close();
					}
				} catch (Exception ignored) {
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception ignored) {
				}
				// A partly written file is deleted so that the exists check copies it again on the
				// next call.
				file.delete();
			}
		}
	}

	// Uri 转文件路径, 失败为 ""
	public static String UriChangeFilePath(Context context, Uri uri) {
		// A file Uri already holds the path; any other Uri is queried for MediaStore's DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = "";
		try {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				// Only the first row is read; no row or a null column leaves the result as "".
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	// 图片文件是否还在 (true 为存在)
	public static boolean isImgDelete(String path) {
		return new File(path).exists();
	}
}

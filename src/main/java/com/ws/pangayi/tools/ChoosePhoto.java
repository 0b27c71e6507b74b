/*
 * Lets the user take a photo or pick one from the gallery, turns the result into a reduced JPEG on
 * disk, and offers static helpers for watermarking, saving and scaling bitmaps. A doTakePhoto or
 * doChoosePhoto call sets FILENAME, the optional ImageView and type, then launches the camera or
 * picker with its request code. The activity's onActivityResult passes the outcome to the callback
 * from setCallback. That callback finds the image, decodes it with downsampling, recompresses it
 * and writes it back under FILENAME, then returns a result map. Because the instance fields carry
 * state between the launch and the callback, both must use the same instance.
 */
package com.ws.pangayi.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 选择相册图片或者拍照类
 */
public class ChoosePhoto {

	/**
	 * Request code for the camera; getResult compares requestCode against it to choose the camera
	 * branch.
	 */
	public static final int PHOTOHRAPH = 1001;
	/**
	 * Request code for the gallery picker, checked the same way in getResult.
	 */
	public static final int PHOTOZOOM = 1002;// 相册
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Folder and subfolder used only by the static saveMyBitmap, independent of the per-instance
	 * FOLDER_BASE.
	 */
	static String FileName = "胖阿姨";
	static String NextName = "image";
	/**
	 * Points at the target file and is deleted before each launch.
	 */
	File picture;
	/**
	 * Caller's tag, set only by doTakePhoto(String, int) and returned under "type"; it keeps its
	 * last value for later calls that don't set it.
	 */
	int type;
	// 储存SD卡根目录的完整路径
	private final String SDCARDROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	/**
	 * Constructor folder plus a separator, so an image path is SDCARDROOT + FOLDER_BASE + "image/"
	 * + FILENAME, e.g. root + "shop/image/tmp.jpeg" for folder "shop".
	 */
	private String FOLDER_BASE;
	private String FOLDER_SDCARD_IMAGE = "image" + File.separator;

	/**
	 * Starts as "tmp.jpeg"; each launch method replaces it, and the same name is both the camera's
	 * output and the file getResult writes.
	 */
	private String FILENAME;
	/**
	 * Optional view for the processed bitmap; getResult clears it after showing, so each view is
	 * filled once.
	 */
	private ImageView imageViewImg = null;
	/**
	 * Source image of the latest result, kept on the instance between calls.
	 */
	private Uri imguri = null;
	private String filename = "";
	/**
	 * Used when external storage is not mounted; the constructor appends the package folder,
	 * giving /data/data/<package>/.
	 */
	private String systemDataPath = File.separator + "data" + File.separator + "data" + File.separator;
	Activity activity;
	/**
	 * Path of the file getResult last wrote, returned as "filePath".
	 */
	private String uploadImgPath = "";
	String APP_PACKAGE;
	/**
	 * Works out the package name for the fallback path and makes sure the external image folder
	 * exists; no ImageView is set.
	 */
	public ChoosePhoto(Activity activity, String FOLDER) {
		this.activity = activity;
		this.FOLDER_BASE = FOLDER + File.separator;
		this.FILENAME = "tmp.jpeg";
		this.imageViewImg = null;
		PackageInfo packageInfo = null;
		try {
			// A lookup failure leaves packageInfo null, which selects the placeholder folder
			// below.
			packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packageInfo != null) {
			APP_PACKAGE = packageInfo.packageName + File.separator;
		} else {
			APP_PACKAGE = "MyApp" + File.separator;
			Toast.makeText(activity, "未获取到应用包名,将图片存到默认的文件夹/data/data/MyApp/image中", Toast.LENGTH_SHORT).show();
		}
		// Appended once, so systemDataPath ends with a separator and a bare file name can be
		// concatenated to it.
		systemDataPath = systemDataPath + this.APP_PACKAGE;
		CreatFile();
	}

	/**
	 * Same as the other constructor but keeps imageView, though the single-argument launch methods
	 * clear it again.
	 */
	public ChoosePhoto(Activity activity, String FOLDER, ImageView imageView) {
		this.activity = activity;
		this.FOLDER_BASE = FOLDER + File.separator;
		this.FILENAME = "tmp.jpeg";
		this.imageViewImg = null;
		this.imageViewImg = imageView;
		PackageInfo packageInfo = null;
		try {
			packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packageInfo != null) {
			APP_PACKAGE = packageInfo.packageName + File.separator;
		} else {
			APP_PACKAGE = "MyApp" + File.separator;
			Toast.makeText(activity, "未获取到应用包名,将图片存到默认的文件夹/data/data/MyApp/image中", Toast.LENGTH_SHORT).show();
		}
		systemDataPath = systemDataPath + this.APP_PACKAGE;
		CreatFile();
	}

	// 删除单个文件
	public void DeleteFile(File file) {
		// A null file is ignored and the delete result is discarded.
		if (file != null) {

			file.delete();
		}
	}

	// 删除列表中的所有文件
	public void ClearImage(ArrayList<File> file) {
		// Each file is deleted in order, and any failure is ignored.
		for (int i = 0; i < file.size(); i++) {

			file.get(i).delete();
		}
	}

	/**
	 * 拍照
	 * 
	 * @param fileName
	 *            文件名
	 * @param imageView
	 *            即将显示的ImageView
	 */
	public void doTakePhoto(String fileName, ImageView imageView) {
		this.imageViewImg = null;
		// ".jpeg" is appended, so "avatar" becomes "avatar.jpeg".
		this.FILENAME = fileName + ".jpeg";
		this.imageViewImg = imageView;
		doTakePhoto();
	}

	/**
	 * 拍照
	 * 
	 * @param fileName
	 *            文件名
	 */
	public void doTakePhoto(String fileName) {
		// Clears any earlier view so this result is not shown in a stale ImageView.
		this.imageViewImg = null;
		this.FILENAME = fileName + ".jpeg";
		doTakePhoto();
	}

	/**
	 * Same as doTakePhoto(String), but stores type for the result map.
	 */
	public void doTakePhoto(String fileName, int type) {
		this.imageViewImg = null;
		this.type = type;
		this.FILENAME = fileName + ".jpeg";
		doTakePhoto();
	}

	/**
	 * 拍照
	 * 
	 */
	public void doTakePhoto() {
		// Removing any old file of this name first means getResult's exists() check reflects only
		// this capture.
		picture = new File(SDCARDROOT + FOLDER_BASE + FOLDER_SDCARD_IMAGE + FILENAME);
		if (picture != null) {
			picture.delete();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// External storage mounted means the camera writes into the external image folder;
		// otherwise it writes into the app data path.
		if (isSDCardAvailable()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SDCARDROOT + FOLDER_BASE + FOLDER_SDCARD_IMAGE, FILENAME)));
			Log.e("图片地址。。。。。。。。。",SDCARDROOT + FOLDER_BASE + FOLDER_SDCARD_IMAGE + FILENAME);
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(systemDataPath, FILENAME)));
		}
		// The outcome reaches the activity's onActivityResult with PHOTOHRAPH, which should hand
		// it to the callback.
		activity.startActivityForResult(intent, PHOTOHRAPH);
	}

	/**
	 * 打开相册选择
	 * 
	 * @param fileName
	 *            文件名
	 * @param imageView
	 *            即将显示的ImageView
	 */
	public void doChoosePhoto(String fileName, ImageView imageView) {
		this.imageViewImg = null;
		this.FILENAME = fileName + ".jpeg";
		this.imageViewImg = imageView;
		doChoosePhoto();
	}

	/**
	 * 打开相册选择
	 * 
	 * @param fileName
	 *            文件名
	 */
	public void doChoosePhoto(String fileName) {
		this.imageViewImg = null;
		this.FILENAME = fileName + ".jpeg";
		doChoosePhoto();
	}

	/**
	 * 打开相册选择
	 * 
	 */
	public void doChoosePhoto() {
		// Clears the target name; the picked image is later written to this same path.
		picture = new File(SDCARDROOT + FOLDER_BASE + FOLDER_SDCARD_IMAGE + FILENAME);
		if (picture != null) {
			picture.delete();
		}
		// Picks from external image content; the returned intent's data holds the chosen image's
		// URI.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		activity.startActivityForResult(intent, PHOTOZOOM);
	}

	/**
	 * 接口，设置回调
	 * 
	 * @return
	 */
	public ResultCallback setCallback() {
		// getResult reads this instance's FILENAME, type and imageViewImg, so it must be called
		// after a launch method on the same instance.
		ResultCallback callback = new ChoosePhoto.ResultCallback() {

			@Override
			public HashMap<String, Object> getResult(int requestCode, int resultCode, Intent data) {

				// Stays null for gallery picks, which skips the EXIF rotation step later.
				File file = null;
				// 拍照图片
				if (requestCode == PHOTOHRAPH) {
					// Re-checks the mount state to look in the same place doTakePhoto chose when
					// launching.
					if (isSDCardAvailable()) {
						// Treated as "no photo" when the camera was cancelled. A camera that saved
						// to the output file may return no intent or one without a URI; the file
						// existence check below decides.
						if (resultCode != Activity.RESULT_OK) {
							Toast.makeText(activity, "您没有拍照图片", Toast.LENGTH_SHORT).show();
							return null;
						}
						// The path the camera was told to write to.
						file = new File(SDCARDROOT + FOLDER_BASE + FOLDER_SDCARD_IMAGE + FILENAME);
						if (!file.exists()) {
							imguri = null;
							Toast.makeText(activity, "您没有选择拍照图片", Toast.LENGTH_SHORT).show();
							return null;
						} else {
							imguri = Uri.fromFile(file);
							filename = FILENAME;
						}
					} else {
						// Fallback file in the app data folder.
						file = new File(systemDataPath + FILENAME);
						if (!file.exists()) {
							imguri = null;
							Toast.makeText(activity, "您没有选择拍照图片", Toast.LENGTH_SHORT).show();
							return null;
						} else {
							imguri = Uri.fromFile(file);
							filename = FILENAME;
						}
					}

				}
				// 相册图片
				if (requestCode == PHOTOZOOM) {
					// A cancelled pick returns no intent, which ends with a toast and null.
					if (data == null) {
						Toast.makeText(activity, "您没有选择相册图片", Toast.LENGTH_SHORT).show();
						return null;
					}

					imguri = data.getData();
					// The last segment of the URI path becomes filename; e.g. ".../media/42" gives
					// "42", and since that lacks "jpeg", FILENAME is used instead.
					filename = imguri.getPath().substring(imguri.getPath().lastIndexOf("/") + 1);
					String file_Name = filename.toLowerCase(Locale.US);
					Log.e("imguri", imguri.toString());
					if (file_Name.contains(".jpeg") || file_Name.contains("jpeg")) {

					} else {
						filename = FILENAME;
					}
				}
				// Reached with imguri set by whichever branch ran above.
				if (imguri == null) {
					Toast.makeText(activity, "您没有选择图片", Toast.LENGTH_SHORT).show();
					return null;
				} else {
					try {
						// 读取图片数据
						ContentResolver resolver = activity.getContentResolver();
						// The whole image is read into memory; readStream closes the stream.
						byte[] mContent = readStream(resolver.openInputStream(Uri.parse(imguri.toString())));

						// 获取图片尺寸，防止内存溢出
						BitmapFactory.Options options = new BitmapFactory.Options();
						// This first pass reads only the dimensions into options, with no pixels.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(mContent, 0, mContent.length, options);
						options.inJustDecodeBounds = false;
						// RGB_565 uses two bytes per pixel and no alpha, halving memory against
						// ARGB_8888.
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// The sample size is width divided by 320, truncated, with values below
						// 1.4 using 1: width 400 gives 1.25 and then 1, 640 gives 2, and 3264
						// gives 10.
						float ratioW = (float) options.outWidth / 320f;

						if (ratioW < 1.4) {
							ratioW = 1;
						}
						options.inSampleSize = (int) ratioW;

						// 获取返回图片
						Bitmap demo = BitmapFactory.decodeByteArray(mContent, 0, mContent.length, options);
						// Recompresses to JPEG until it is about 100 KB or less, then decodes it
						// back.
						demo = compressImage(demo);
						// A camera photo is turned by the orientation tag of the camera's own file,
						// which is read before that file is rewritten below without the tag.
						if (file != null) {
							demo = postRotateBitmap(file.getPath(), demo);
						}
						// 是否可用系统文件存储图片
						if (!isSDCardAvailable()) {
							uploadImgPath = systemDataPath + FILENAME;
							file = new File(uploadImgPath);
							// createNewFile does nothing if the file exists; FileOutputStream then
							// truncates it.
							file.createNewFile();

							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
							demo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
							bos.close();
						} else {
							uploadImgPath = SDCARDROOT + FOLDER_BASE + FOLDER_SDCARD_IMAGE + FILENAME;
							file = new File(uploadImgPath);
							file.createNewFile();

							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
							demo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
							bos.close();
						}

						// 显示图片
						if (demo != null) {

							// 如果设置了imageView 就显示图片
							if (imageViewImg != null) {
								imageViewImg.setVisibility(View.VISIBLE);
								imageViewImg.setImageBitmap(demo);
								// Cleared so a later result needs a view to be given again.
								imageViewImg = null;
							}
							// 将图片路径、文件等放入结果map返回
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("filePath", uploadImgPath);
							map.put("file", file);
							map.put("btnWidth", demo.getWidth());
							map.put("btnHeight", demo.getHeight());
							map.put("type", type);
							map.put("bitmap", demo);
							return map;
						}
					} catch (Exception e) {
						// Any exception while reading, decoding or writing ends in a toast and a
						// null result.
						e.printStackTrace();
						Toast.makeText(activity, "图片处理失败", Toast.LENGTH_SHORT).show();
					}
					return null;
				}
			}
		};
		return callback;
	}

	/**
	 * 保存图片
	 * 
	 * @param mBitmap
	 *            图片
	 * @param bitName
	 *            图片名字
	 * @return
	 */

	public static String saveMyBitmap(Bitmap mBitmap, String bitName) {
		// The path is fixed by the static FileName and NextName, not by this instance's folder.
		String url = "";
		FileOutputStream fOut = null;
		BufferedOutputStream bos = null;
		// Result is "<external root>/胖阿姨/image/<bitName>.jpg", or "" when that file can't be
		// opened. An existing file of that name is overwritten.
		url = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FileName + File.separator + NextName + File.separator + bitName + ".jpg";
		// 保存到SD卡里面
		File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FileName + File.separator + NextName);
		// Creates the two-level folder if missing.
		if (!f.exists()) {
			f.mkdirs();
		}
		try {

			// 如果存在这个文件就不创建了
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Creates or truncates the file at url; failure returns "" from the catch below.
			fOut = new FileOutputStream(url);
			bos = new BufferedOutputStream(fOut);

		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			// nothing was saved, so no path is given
			return "";
		}
		// Quality 100, so this is the largest JPEG encoding of the bitmap.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		try {
			bos.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return url;

	}

	/**
	 * Shrinks a bitmap to a JPEG of about 100 KB. It encodes first at quality 100, then, while the
	 * result exceeds 100 KB, re-encodes at 81, 71 and so on down to 1, for at most nine retries.
	 * The limit uses integer kilobytes, so anything up to 102399 bytes counts as 100 and passes.
	 * The final bytes are decoded into a new Bitmap that carries the JPEG loss.
	 */
	public Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 81;
		int length = baos.toByteArray().length;
		// For example, 150 KB at quality 100 triggers a try at 81; if that gives 90 KB, the loop
		// stops.
		while (options > 0 && (length / 1024) > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			length = baos.toByteArray().length;
			options -= 10;// 每次都减少10
		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * 多个图片合成新图片
	 * 
	 * @param time
	 *            时间
	 * @param map
	 *            地址
	 * @param back
	 *            图片背景
	 * @param person
	 *            人员
	 * @param position
	 *            地址
	 * @return
	 */
	public static Bitmap setWaterMark(Bitmap bitMap, Bitmap time, Bitmap map, Bitmap back, Bitmap person, String position, String name) {
		// 原始位图
		int bitMapW = bitMap.getWidth();
		// Output has bitMap's size; back, the icons and the texts are layered on top, positioned
		// from bitMap's width and back's height.
		int bitMapH = bitMap.getHeight();
		// 时间图片的宽和高
		int timeH = time.getHeight();
		int timeW = time.getWidth();
		// 获取地址图片的宽和高
		int mapH = map.getHeight();
		int mapW = map.getWidth();
		int personH = person.getHeight();
		int personW = person.getWidth();
		// 获取水印层背景图片的宽和高
		int backH = back.getHeight();
		int backW = back.getWidth();
		// ****************************************Canvas*建立画图

		Bitmap newb = Bitmap.createBitmap(bitMapW, bitMapH, Bitmap.Config.ARGB_8888);// ARG.888
		String time_c = "";
		// ***************************************画图
		Canvas canvasTemp = new Canvas(newb);
		// The black fill shows through where bitMap is transparent.
		canvasTemp.drawColor(Color.BLACK);

		Paint p = new Paint();
		String familyName = "宋体";
		Typeface font = Typeface.create(familyName, Typeface.NORMAL);
		p.setColor(Color.WHITE);
		p.setTypeface(font);
		p.setTextSize(18f);
		// ***************************************
		canvasTemp.drawBitmap(bitMap, 0, 0, p);
		canvasTemp.drawBitmap(back, 0, 0, p);
		canvasTemp.drawBitmap(time, 12, 2, null);
		// The person icon starts at half the width; its label follows it with 16 pixels of space.
		canvasTemp.drawBitmap(person, bitMapW / 2, 2, null);
		canvasTemp.drawBitmap(map, 12, backH / 2, null);
		// Text baselines are fractions of backH: with backH 100, the time text is at y 35, the
		// name at 40 and the position at 80.
		canvasTemp.drawText(time_c, timeW + 14, backH * 7 / 20, p);
		canvasTemp.drawText(name, (bitMapW / 2) + personW + 16, backH * 2 / 5, p);
		canvasTemp.drawText(position, mapW + 20, backH * 4 / 5, p);

		canvasTemp.save(Canvas.ALL_SAVE_FLAG);// 保存
		canvasTemp.restore();// 存储

		return newb;
	}

	/**
	 * 纸质 文字 水印 背景图 合成
	 * 
	 * @param src
	 * @param watermark
	 * @return
	 */
	public static Bitmap createBitmap(Bitmap src, Bitmap watermark) {
		// A null src gives null; a null watermark gives a plain copy of src.
		if (src == null) {
			return null;
		}

		int w = src.getWidth();
		int h = src.getHeight();
		int ww = watermark != null ? watermark.getWidth() : 0;
		int wh = watermark != null ? watermark.getHeight() : 0;
		Log.e("bitmap高度宽度。。。", w + "+" + h + "+" + ww + "+" + wh);
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
		if (watermark != null) {
			// Bottom-right placement: src 800×600 with a 200×50 watermark draws it at (600, 550).
			cv.drawBitmap(watermark, w - ww, h - wh, null);// 在src的右下角画入水印
		}
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 存储
		return newb;
	}

	/**
	 * 判断SDCard是否可用
	 * 
	 * @return
	 */
	public boolean isSDCardAvailable() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 从输入流中读取数据
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1 KB chunks until read returns -1, then closes both streams.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Creates the external image folder with its parents; a failure is not reported.
	 */
	private void CreatFile() { // 判断SD卡上的文件夹是否存在
		File file = new File(SDCARDROOT + FOLDER_BASE + FOLDER_SDCARD_IMAGE);
		if (!file.exists()) {
			// 不存在直接创建

			try {
				file.mkdirs();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 旋转照片(纠正显示方向)
	 * 
	 * @param picUri
	 *            图片路径
	 * @param photoViewBitmap
	 *            需要翻转的bitmap
	 * @return 翻转后的图片
	 */
	public Bitmap postRotateBitmap(String picUri, Bitmap photoViewBitmap) {
		// A zero angle returns the same bitmap; 90, 180 or 270 builds a rotated copy, and 90 or
		// 270 swaps width and height.
		int angle = getExifOrientation(picUri);
		Log.i("picUri", "路径为->" + picUri + "旋转的角度->" + angle);
		if (angle != 0) {
			Matrix matrix = new Matrix();
			// 设置翻转角度
			matrix.postRotate(angle);
			// 重新创建Bitmap
			photoViewBitmap = Bitmap.createBitmap(photoViewBitmap, 0, 0, photoViewBitmap.getWidth(), photoViewBitmap.getHeight(), matrix, true);
		}
		return photoViewBitmap;
	}

	/**
	 * 获取图片的旋转角度
	 * 
	 * @param filepath
	 *            路径
	 * @return
	 */
	private int getExifOrientation(String filepath) {
		// An unreadable file, a missing tag and any orientation other than the three rotations all
		// give 0.
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			Log.e("test", "cannot read exif", ex);
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;

				default:
					break;
				}
			}
		}
		return degree;
	}

	/**
	 * The one implementation, in setCallback, returns the result map on success and null on cancel
	 * or failure.
	 */
	public interface ResultCallback {
		public HashMap<String, Object> getResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * 压缩图片
	 */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		// The bounds pass measures the file; scale is the larger of width/w and height/h only when
		// the image exceeds the target, else 0, and sample sizes below 1 act as 1. The bitmap is
		// then stretched to exactly w×h, ignoring aspect ratio. For example, 2000×1000 into
		// 400×400 gives scales 5 and 2.5, so the sample size is 5.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		// 设置一些基本参数，防止溢出
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0f, scaleHeight = 0f;
		if (width > w || height > h) {
			// 缩放
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
	
}

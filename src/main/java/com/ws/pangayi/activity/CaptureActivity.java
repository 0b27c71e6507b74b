/*
 * Scans QR codes from the live camera preview. onResume opens the camera, reads its preview size
 * and starts the preview with this activity as the frame callback. The preview display is attached
 * by whichever of onResume and surfaceCreated finds both the camera and the surface ready, and
 * hasSurface records which case applies. Each frame goes to onPreviewFrame, which runs the zxing
 * reader on the frame's brightness data. The first successful decode stops the callback, opens
 * NextAct with the text and closes this screen, while onPause unhooks and releases the camera so
 * the next onResume can open it again.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;

import java.io.IOException;

/**
 * 扫一扫：相机预览的每一帧（NV21）交给 zxing 找二维码，找到后把内容交给 NextAct 显示。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	SurfaceView surfaceView;
	Camera camera;
	Camera.Size previewSize;
	/**
	 * True from surfaceCreated until surfaceDestroyed, so onResume can tell whether to attach the
	 * display now or leave it to surfaceCreated.
	 */
	boolean hasSurface = false;
	QRCodeReader reader = new QRCodeReader();

	@Override
	protected int getContentViewID() {
		return R.layout.activity_capture;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		previewSize = camera.getParameters().getPreviewSize();
		if (hasSurface) {
			showPreviewOn(surfaceView.getHolder());
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		// The callback is cleared before release so no frame arrives for a released camera, and
		// camera is set to null so surfaceCreated skips attaching the display.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// NV21 的前 width*height 个字节就是亮度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height, 0, 0,
				previewSize.width, previewSize.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Unhooked right after a successful decode, so no further frames are decoded and
			// NextAct is started only once.
			camera.setPreviewCallback(null);
			startActivity(new Intent(this, NextAct.class).putExtra("result", result.getText()));
			finishActivity();
		} catch (ReaderException e) {
			// 这一帧里没有二维码，等下一帧
		} finally {
			// reset runs after every attempt, whether it succeeded or not, so each frame is
			// decoded without state from the one before.
			reader.reset();
		}
	}

	private void showPreviewOn(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			showPreviewOn(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}

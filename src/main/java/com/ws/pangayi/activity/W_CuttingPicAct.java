/*
 * Crops a chosen picture and uploads the crop as a head image. The intent supplies the file path
 * and the width and height used to decode the bitmap shown in ClipImageView. Confirm saves the
 * clipped bitmap through ChoosePhoto, with imgUrl now holding the saved path, and starts a worker
 * thread. That thread reads the file, Base64-encodes it and sends it with the stored token to a
 * SOAP AddPhoto service. The worker posts message 1 on success, which closes the screen, or -1 on
 * any exception.
 */
package com.ws.pangayi.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.tools.ChoosePhoto;
import com.ws.pangayi.widget.ClipImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class W_CuttingPicAct extends BaseActivity implements View.OnClickListener {
	String userToken;
	private ClipImageView imageView;
	private TextView btn_confirm, btn_cancel;
	int btnWidth, btnHeight;
	Bitmap srcBit;
	String imgUrl;

	@Override
	protected int getContentViewID() {
		return R.layout.w_cutting_pic_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		userToken = getStringFromSP("SpName", "SpToken");
		imageView = (ClipImageView) findViewById(R.id.src_pic);
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		// Both sizes default to 0 when the extras are missing.
		btnWidth = getIntent().getIntExtra("btnWidth", 0);
		btnHeight = getIntent().getIntExtra("btnHeight", 0);
		imgUrl = getIntent().getStringExtra("filePath");
		srcBit = ChoosePhoto.convertToBitmap(imgUrl, btnWidth, btnHeight);
		imageView.setImageBitmap(srcBit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// imgUrl is replaced with the saved crop, so the upload reads the clipped image and
			// not the original file.
			imgUrl = ChoosePhoto.saveMyBitmap(imageView.clip(), "MyHeadImg");
			upLoadImg();
			break;
		case R.id.btn_cancel:
			finishActivity();
			break;
		default:
			break;
		}

	}

	private void upLoadImg() {
		// Each upload runs on a new thread, since a finished one can't be started again. This guard
		// only stops a second tap from starting one while the last is still running.
		if (!thread.isAlive()) {
			thread = new Thread(upload);
			thread.start();
		}
	}

	/**
	 * Sets file from the current imgUrl before uploading, because connectWebService takes the
	 * filename from it.
	 */
	Runnable upload = new Runnable() {

		@Override
		public void run() {
			file = new File(imgUrl);
			testUpload();
		}
	};
	/**
	 * This first thread is never started, so on the first tap isAlive() is false and a fresh
	 * thread runs.
	 */
	Thread thread = new Thread(upload);

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			finishActivity();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	File picFile;
	HashMap<String, Object> maps;
	byte[] buffers;

	/**
	 * Runs on the worker thread, which is why results reach the UI only as handler messages. Reads
	 * the file in 1024-byte chunks until read returns -1, then Base64-encodes the whole file in
	 * memory.
	 */
	public void testUpload() {
		byte[] buffer = new byte[1024];
		int count;
		try {
			FileInputStream fis = new FileInputStream(imgUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((count = fis.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
			fis.close();
			buffers = baos.toByteArray();
			String uploadBuffer = new String(Base64.encode(baos.toByteArray()));

			// 上传
			connectWebService(uploadBuffer);
			// the screen closes once the upload is done
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			// the failure is shown and the screen stays for another try
			handler.sendEmptyMessage(-1);
		}

	}

	private static final String NAMESPACE = "http://WebXml.com.cn/";
	private static final String METHOD_NAME = "AddPhoto";
	File file;

	/**
	 * Sends three properties: the file's name, the token read again from preferences, and the
	 * Base64 text. Any exception from the call is rethrown as IOException, which testUpload
	 * catches and turns into message -1.
	 */
	private void connectWebService(String uploadBuffer) throws IOException {
		SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
		soapObject.addProperty("filename", file.getName());
		soapObject.addProperty("token", getStringFromSP("SpName", "SpToken"));
		soapObject.addProperty("input", uploadBuffer);

		// 创建SoapSerializationEnvelope对象,同时指定soap版本号
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
		envelope.dotNet = true;// 由于是.net开发的webservice，所以这里要设置为true
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE se = new HttpTransportSE(
				"https://api.homeservice.example/APPAPI/photo.asmx?op=AddPhoto");
		try {
			se.call(NAMESPACE + METHOD_NAME, envelope);// 调用
		} catch (Exception e) {
			throw new IOException(e);
		}
		// 获取返回的数据
		SoapObject object = (SoapObject) envelope.bodyIn;
		// 获取返回的结果
		String result = object.getProperty(0).toString();
		Log.e("返回结果", result + "");
	}
}

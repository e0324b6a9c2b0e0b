/*
 * Scans a QR code from the live camera preview and returns its text to the caller as the "result"
 * extra with RESULT_OK, or returns RESULT_CANCELED from the cancel button. The camera is opened
 * only once a preview surface exists. surfaceCreated opens it the first time, onResume reopens it
 * when hasSurface is already true, and onPause always releases it. Every preview frame goes to
 * onPreviewFrame and is decoded until one succeeds.
 */
package com.example.liabarpersonal;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码界面
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera = null;
	private SurfaceHolder holder = null;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; tells onResume whether the holder can
	 * take a preview yet.
	 */
	private boolean hasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			initCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is detached before stopping, so no further frames reach onPreviewFrame
			// while the camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// 打开相机，预览画面交给onPreviewFrame解码
	private void initCamera() {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The whole frame is read as a luminance source, cropped from 0,0 at full preview size
			// with no horizontal flip; a ReaderException means this frame held no readable code
			// and the next frame is tried.
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			// 扫描成功，返回结果
			camera.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		} catch (ReaderException e) {
			// 本帧没有二维码，继续扫描
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		initCamera();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}

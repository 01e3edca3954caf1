/*
 * Scans QR codes from the camera preview. The camera is opened in onResume and released in
 * onPause, and the preview is shown on the surface once it exists. Each preview frame is handed to
 * decode. After the first frame that yields text, the frame callback is removed, so the result
 * stays on screen until the next resume registers the callback again.
 */
package com.example.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.BaseActivity;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫: camera preview frames are decoded as QR codes; the first text found is shown.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private SurfaceView preview_view;
	private TextView tv_result;
	private Camera camera;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capture);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.VISIBLE);
		img_xx.setVisibility(View.GONE);
		edit.setVisibility(View.GONE);
		bianji.setVisibility(View.GONE);
		img_sm.setVisibility(View.VISIBLE);
		img_sm.setImageResource(R.drawable.back2);
		img_sm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		barname.setVisibility(View.VISIBLE);
		barname.setText("扫一扫");
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		tv_result = (TextView) findViewById(R.id.tv_result);
		preview_view.getHolder().addCallback(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() returns null when there is no back-facing camera and throws a
			// RuntimeException when the camera cannot be connected; both cases end up in the null
			// branch below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			ToastUtil.show(this, "无法打开相机");
			return;
		}
		camera.setPreviewCallback(this);
		// Preview frames arrive on the looper of the thread that opened the camera, here the main
		// thread, so decode may touch views.
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before release so that no frame is delivered to a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// camera is null when opening failed in onResume, and then there is nothing to attach.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The current preview size gives the frame dimensions that decode needs to read the
		// buffer.
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (decode(data, size.width, size.height) != null) {
			// Removing the callback stops further decoding after the first hit.
			camera.setPreviewCallback(null);
		}
	}

	/** Decodes one NV21/YUV frame; shows and returns the text, or null when no QR code is found. */
	public String decode(byte[] data, int width, int height) {
		// Only the luminance plane, the first width*height bytes, is read. The crop covers the
		// whole frame with no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
				height, false);
		try {
			// The decoder's not-found, checksum and format failures all extend ReaderException, so
			// any unreadable frame returns null.
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			tv_result.setText(text);
			return text;
		} catch (ReaderException e) {
			return null;
		}
	}
}

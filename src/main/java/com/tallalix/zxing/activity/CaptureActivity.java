/*
 * Opens the camera in onResume and releases it in onPause, while the surface callbacks track
 * whether the preview surface exists. The preview needs both, so it starts from whichever of
 * onResume and surfaceCreated runs last. Each frame reaches onPreviewFrame on the thread that
 * opened the camera and is decoded with ZXing's QRCodeReader; frames without a code are dropped.
 * The first decoded text releases the camera, starts ResultActivity and finishes this screen.
 */
package com.tallalix.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.elnetia.parking.activity.BaseActivity;

import com.example.parkinglock.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫: shows the camera preview and decodes each preview frame (NV21) for a QR code; the first one
 * found goes to ResultActivity as extra "result".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. onResume checks it because the
	 * surface may still exist when the screen returns from a pause.
	 */
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((TextView) findViewById(R.id.title_title)).setText("扫一扫");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Rotates only the displayed preview for portrait; the frame bytes passed to
		// onPreviewFrame keep the sensor's orientation.
		camera.setDisplayOrientation(90);
		// setPreviewCallback delivers every frame, so decoding runs once per frame until a code is
		// found.
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// The preview stays off if the surface cannot be attached; surfaceCreated or the next
			// onResume tries again.
			return;
		}
		camera.startPreview();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so that no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Nulled so that startPreview and a second release do nothing.
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the whole frame as the crop with no horizontal flip; the luminance source reads
		// only the Y plane at the front of the NV21 buffer.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			// HybridBinarizer picks thresholds block by block, which copes with uneven light; a
			// frame with no readable code throws ReaderException.
			result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧没有二维码
			return;
		}
		// Released before leaving so that no further frames arrive and the next screen can open
		// the camera.
		releaseCamera();
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("result", result.getText());
		startActivity(intent);
		// Finished so that going back from ResultActivity does not return to the scanner.
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}

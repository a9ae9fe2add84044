/*
 * Scans a QR code from the camera preview, with a manual number-entry screen as a fallback. The
 * camera opens when the preview surface is created and is released when it is destroyed. Each
 * preview frame goes to decodeFrame, and the first text found, or the number returned by the
 * manual entry screen, passes through onScanned. onScanned either opens the lock screen or returns
 * the text to the caller, then closes this screen. The scanned flag makes that happen once.
 */
package com.obroro.zhipin.controller.zxing.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseActivity;
import com.obroro.zhipin.controller.lock.LockActivity2_;
import com.obroro.zhipin.controller.zxing.InputNoActivity2_;
import com.obroro.zhipin.util.StatusUtil;

/**
 * 扫码：解码相机预览帧中的二维码，也可手动输入单车编号。
 * extra "source" 为 "main" 时以扫到的内容作为 "url" 打开开锁页，否则以 "bikeNo" 返回给调用者
 */
public class QrScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

    /**
     * Request code that tells the manual-entry result apart in onActivityResult.
     */
    private static final int REQUEST_INPUT = 1;
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * Becomes true at the first result. Frames keep arriving until the camera is released, so
     * later ones must be ignored.
     */
    private boolean scanned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);
        StatusUtil.setStatus(this, "#FFFFFF", true);
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_input).setOnClickListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 打不开相机（无权限或无相机）时只能手动输入
        try {
            camera = Camera.open();
            // Rotates only the on-screen preview. Frames passed to onPreviewFrame keep the
            // sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            // Read before the callback is set, so onPreviewFrame never sees a null previewSize.
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Also runs when Camera.open itself failed. releaseCamera does nothing while camera is
            // null.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first, so no frame reaches decodeFrame once the camera is
            // stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Example: with a 1280x720 preview, the first 921,600 bytes of the frame are the luminance
        // plane that the decoder reads.
        decodeFrame(data, previewSize.width, previewSize.height);
    }

    /**
     * 解码一帧亮度在前的 YUV 数据（如相机的 NV21 预览帧），识别到二维码即处理
     */
    public void decodeFrame(byte[] data, int width, int height) {
        // Returns at once after a result, so no decoding work runs on frames that are still
        // queued.
        if (scanned) {
            return;
        }
        try {
            // The luminance source spans the whole frame with no crop offset and no mirroring. The
            // hybrid binarizer turns it into black and white for QRCodeReader, and getText gives
            // the decoded contents.
            onScanned(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText());
        } catch (ReaderException e) {
            // 本帧没有可识别的二维码，等下一帧
        }
    }

    private void onScanned(String text) {
        // Set before anything else, so a frame that arrives during the hand-off cannot trigger a
        // second result.
        scanned = true;
        // A missing "source" extra takes the else branch, just like any value other than "main".
        if ("main".equals(getIntent().getStringExtra("source"))) {
            startActivity(new Intent(this, LockActivity2_.class).putExtra("url", text));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("bikeNo", text));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_input:
                startActivityForResult(new Intent(this, InputNoActivity2_.class), REQUEST_INPUT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INPUT && resultCode == RESULT_OK) {
            // Manual entry goes through the same path as a decoded code, with the typed number
            // used as the text.
            onScanned(data.getStringExtra("bikeNo"));
        }
    }
}

/*
 * The preview surface drives the camera: the camera is opened when the surface appears and
 * released when it goes away. In between, every frame passes to ZXing until one yields a QR code.
 * Frames without a readable code are dropped, and the first success stops the frame callback
 * before finishing.
 */
package com.solrarix.vs.bestfaster.ui

import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Shows the camera's preview and decodes its frames; the first QR code's text returns as "SCAN_RESULT".
 */
@Suppress("DEPRECATION")
class SScannerActivity : BaseActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    var camera: Camera? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(SurfaceView(this).apply { holder.addCallback(this@SScannerActivity) })
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Camera.open() throws while another app holds the camera
        camera = (runCatching { Camera.open() }.getOrNull() ?: return finish()).apply {
            setDisplayOrientation(90)
            setPreviewDisplay(holder)
            setPreviewCallback(this@SScannerActivity)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.apply {
            // The frame callback is removed before release, so no frame arrives for a released
            // camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    /** A frame in the default NV21 format: its first width*height bytes are the luminance. */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        // The crop is the whole frame, unmirrored; for 640x480 that is the first 307200 bytes.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val text = try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            return
        }
        // Cleared so a frame already queued cannot report a second result before finish takes
        // effect.
        camera.setPreviewCallback(null)
        setResult(RESULT_OK, Intent().putExtra("SCAN_RESULT", text))
        finish()
    }
}

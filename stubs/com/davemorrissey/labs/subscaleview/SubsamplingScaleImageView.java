// Stand-in for the subsampling image view library that the app uses, written for this project.
// It holds only the members the app calls: load an image from a file or an asset, show it fitted
// to the view, pan with one finger, pinch-zoom with two, and report taps, pans and zooms.
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SubsamplingScaleImageView extends View {

    public interface ScaledImageClickListener {
        void click(View v, float eventX, float eventY, float scale, float sourceX, float sourceY);
    }

    public interface ScaledImageScaleListener {
        void scale(View v, float eventX, float eventY, float scale);
    }

    public interface ScaledImageMoveListener {
        void move(View v, float eventX, float eventY, float scale);
    }

    /** Longest side, in pixels, of the bitmap kept in memory; larger images are subsampled. */
    private static final int MAX_DECODED_SIDE = 2048;
    private static final float MAX_ZOOM = 10f;

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int touchSlop;
    private Bitmap bitmap;
    private int sampleSize = 1;
    private int sourceWidth, sourceHeight;
    /** View pixels per source pixel, and the view position of the source's top-left corner. */
    private float scale = 1f, offsetX, offsetY, minScale = 1f;
    private float downX, downY, lastX, lastY, pinchDistance;
    private boolean tapCandidate;
    private ScaledImageClickListener clickHandler;
    private ScaledImageScaleListener scaleHandler;
    private ScaledImageMoveListener moveHandler;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setClickHandler(ScaledImageClickListener l) { clickHandler = l; }

    public void setScaleHandler(ScaledImageScaleListener l) { scaleHandler = l; }

    public void setMoveHandler(ScaledImageMoveListener l) { moveHandler = l; }

    public void setImageFile(String path) throws IOException {
        if (path == null) throw new IOException("No image path");
        setImageBytes(readAll(new FileInputStream(path)), path);
    }

    public void setImageAsset(String assetName) throws IOException {
        if (assetName == null) throw new IOException("No asset name");
        setImageBytes(readAll(getContext().getAssets().open(assetName)), assetName);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** JPEG, PNG, GIF, BMP, WebP or HEIF/AVIF header; the host's decoder accepts any bytes. */
    private static boolean looksLikeImage(byte[] d) {
        if (d.length < 12) return false;
        String head = new String(d, 0, 12, java.nio.charset.Charset.forName("ISO-8859-1"));
        return (d[0] == (byte) 0xFF && d[1] == (byte) 0xD8) || head.startsWith("\u0089PNG")
                || head.startsWith("GIF8") || head.startsWith("BM")
                || (head.startsWith("RIFF") && head.startsWith("WEBP", 8)) || head.startsWith("ftyp", 4);
    }

    /**
     * Decodes synchronously on the calling thread into a single bitmap subsampled by powers of
     * two. The library instead loads in background tasks and decodes tiles, so zoomed areas keep
     * full detail there.
     */
    private void setImageBytes(byte[] data, String name) throws IOException {
        if (!looksLikeImage(data)) throw new IOException("Not an image: " + name);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) throw new IOException("Cannot decode " + name);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_DECODED_SIDE) sample *= 2;
        int width = opts.outWidth, height = opts.outHeight;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (decoded == null) throw new IOException("Cannot decode " + name);
        bitmap = decoded;
        sampleSize = sample;
        sourceWidth = width;
        sourceHeight = height;
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Centres the whole image in the view, keeping its aspect; scale 1 and no offset if unsized. */
    private void fit() {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0 || sourceWidth <= 0 || sourceHeight <= 0) {
            scale = minScale = 1f;
            offsetX = offsetY = 0f;
        } else {
            scale = minScale = Math.min((float) w / sourceWidth, (float) h / sourceHeight);
            offsetX = (w - sourceWidth * scale) / 2f;
            offsetY = (h - sourceHeight * scale) / 2f;
        }
        invalidate();
    }

    /** Keeps the image centred along a side narrower than the view, and the view covered otherwise. */
    private void clampOffsets() {
        if (getWidth() <= 0 || getHeight() <= 0) return;
        offsetX = clampAxis(offsetX, getWidth(), sourceWidth * scale);
        offsetY = clampAxis(offsetY, getHeight(), sourceHeight * scale);
    }

    private static float clampAxis(float offset, int viewSize, float imageSize) {
        if (imageSize <= viewSize) return (viewSize - imageSize) / 2f;
        return Math.max(viewSize - imageSize, Math.min(0f, offset));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        matrix.reset();
        matrix.postScale(scale * sampleSize, scale * sampleSize);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                tapCandidate = true;
                pinchDistance = 0f;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                tapCandidate = false;
                if (event.getPointerCount() == 2) {
                    pinchDistance = distance(event);
                    lastX = (event.getX(0) + event.getX(1)) / 2f;
                    lastY = (event.getY(0) + event.getY(1)) / 2f;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && pinchDistance > 0f) {
                    float fx = (event.getX(0) + event.getX(1)) / 2f, fy = (event.getY(0) + event.getY(1)) / 2f;
                    float d = distance(event);
                    float newScale = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * d / pinchDistance));
                    // Keep the source point under the old focus under the new focus.
                    offsetX = fx - (lastX - offsetX) * newScale / scale;
                    offsetY = fy - (lastY - offsetY) * newScale / scale;
                    scale = newScale;
                    pinchDistance = d;
                    lastX = fx;
                    lastY = fy;
                    clampOffsets();
                    invalidate();
                    if (scaleHandler != null) scaleHandler.scale(this, fx, fy, scale);
                } else if (event.getPointerCount() == 1) {
                    float x = event.getX(), y = event.getY();
                    if (tapCandidate && Math.hypot(x - downX, y - downY) <= touchSlop) return true;
                    tapCandidate = false;
                    offsetX += x - lastX;
                    offsetY += y - lastY;
                    lastX = x;
                    lastY = y;
                    clampOffsets();
                    invalidate();
                    if (moveHandler != null) moveHandler.move(this, x, y, scale);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                pinchDistance = 0f;
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
                if (tapCandidate) {
                    tapCandidate = false;
                    float x = event.getX(), y = event.getY();
                    if (clickHandler != null) {
                        clickHandler.click(this, x, y, scale, (x - offsetX) / scale, (y - offsetY) / scale);
                    }
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                tapCandidate = false;
                pinchDistance = 0f;
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }
}

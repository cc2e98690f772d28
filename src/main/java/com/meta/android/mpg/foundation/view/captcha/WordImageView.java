/*
 * Shows a captcha bitmap stretched over the view and records each tap with a numbered circle. Once
 * the tap count set by setWordCount is reached, it reports the taps scaled to the bitmap's own
 * pixel size. setUp installs the bitmap and clears taps and result. onVerifySuccess and
 * onVerifyFailed draw a coloured frame and block taps until reset.
 */
package com.meta.android.mpg.foundation.view.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 点字验证码图片：用户依次点击图中的字，每点一下画一个序号标记；点满 setWordCount 给出的个数后，
 * 把各点在原图像素坐标中的位置以 [{"x":..,"y":..},...] 的 JSON 交给 WordListener。
 */
public class WordImageView extends View {

    public interface WordListener {

        void onWordsSelected(String points);
    }

    private Bitmap bitmap;
    private int imageWidth;
    private int imageHeight;
    private int wordCount;
    /**
     * Tap positions in view pixels, in tap order; index + 1 is the number drawn on each.
     */
    private final List<float[]> points = new ArrayList<>();
    private WordListener wordListener;
    /**
     * 0 while waiting, 1 after success, -1 after failure: the frame colour.
     */
    private int verifyState;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect dst = new Rect();

    public WordImageView(Context context) {
        this(context, null);
    }

    public WordImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markPaint.setColor(Color.parseColor("#FF7222"));
        markTextPaint.setColor(Color.WHITE);
        markTextPaint.setTextAlign(Paint.Align.CENTER);
        markTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    public void setWordListener(WordListener wordListener) {
        this.wordListener = wordListener;
    }

    /**
     * The size the image is shown at.
     */
    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
        requestLayout();
    }

    /**
     * How many words are to be clicked.
     */
    public void setWordCount(int wordCount) {
        // Neither clears taps nor redraws. If the count is lowered below the taps already taken,
        // further taps stop without the listener being called.
        this.wordCount = wordCount;
    }

    public void setUp(Bitmap bitmap) {
        this.bitmap = bitmap;
        reset();
    }

    public void reset() {
        points.clear();
        verifyState = 0;
        invalidate();
    }

    public void onVerifySuccess() {
        verifyState = 1;
        invalidate();
    }

    public void onVerifyFailed() {
        verifyState = -1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With both sizes positive the view measures to them exactly, ignoring the parent's specs.
        if (imageWidth > 0 && imageHeight > 0) {
            setMeasuredDimension(imageWidth, imageHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to default handling when there is no bitmap, the count is not positive, all
        // taps are made, or a verify result is showing.
        if (bitmap == null || wordCount <= 0 || points.size() >= wordCount || verifyState != 0) {
            return super.onTouchEvent(event);
        }
        // Only ACTION_UP records a point; returning true for the DOWN is what makes this view
        // receive the later UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            points.add(new float[]{event.getX(), event.getY()});
            invalidate();
            // Fires once, on the tap that makes the count exact; after that the check above blocks
            // taps until reset clears the list.
            if (points.size() == wordCount && wordListener != null) {
                wordListener.onWordsSelected(toJson());
            }
        }
        return true;
    }

    private String toJson() {
        // Maps view coordinates to bitmap pixels; e.g. a 600 px wide bitmap shown 300 px wide
        // gives scaleX 2, so a tap at x 100.4 reports 201. With the view not yet sized the scale
        // falls back to 1.
        float scaleX = getWidth() > 0 ? bitmap.getWidth() / (float) getWidth() : 1f;
        float scaleY = getHeight() > 0 ? bitmap.getHeight() / (float) getHeight() : 1f;
        JSONArray array = new JSONArray();
        try {
            for (float[] point : points) {
                JSONObject object = new JSONObject();
                object.put("x", Math.round(point[0] * scaleX));
                object.put("y", Math.round(point[1] * scaleY));
                array.put(object);
            }
        } catch (JSONException e) {
            // put with a String key and an int value does not throw.
        }
        return array.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
        }
        float radius = markTextPaint.getTextSize();
        for (int i = 0; i < points.size(); i++) {
            float[] point = points.get(i);
            canvas.drawCircle(point[0], point[1], radius, markPaint);
            // Ascent is negative, so subtracting the mean of descent and ascent centres the digit
            // on the point; e.g. ascent -11 and descent 3 put the baseline 4 px below it.
            float baseline = point[1] - (markTextPaint.descent() + markTextPaint.ascent()) / 2f;
            canvas.drawText(String.valueOf(i + 1), point[0], baseline, markTextPaint);
        }
        if (verifyState != 0) {
            framePaint.setColor(verifyState > 0 ? Color.GREEN : Color.RED);
            // The stroke is centred on the rectangle's edge, so insetting by half its width keeps
            // it all inside the view.
            float half = framePaint.getStrokeWidth() / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, framePaint);
        }
    }
}

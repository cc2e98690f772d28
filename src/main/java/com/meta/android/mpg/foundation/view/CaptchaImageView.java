/*
 * Holds a generated numeric code plus random line endpoints, and paints them for the user to copy.
 * refreshCode is the only place that changes that state; onDraw just renders it, so redraws show
 * the same picture until the next refresh. The constructor calls refreshCode, so code and lines
 * are never null once the view exists.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

/**
 * 本地图片验证码：画出随机的四位数字和几条干扰线，getCaptchaCode 返回当前的数字。
 */
public class CaptchaImageView extends View {

    private static final int CODE_LENGTH = 4;

    private final Random random = new Random();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String code;
    /**
     * Line endpoints as fractions from 0 to 1, four floats (x1, y1, x2, y2) per line, scaled by
     * the current size in onDraw so lines follow resizing.
     */
    private float[] lines;

    public CaptchaImageView(Context context) {
        this(context, null);
    }

    public CaptchaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptchaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 20sp, converted to pixels with the display's scaled density.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        linePaint.setStrokeWidth(2);
        setBackgroundColor(Color.parseColor("#EEEEEE"));
        refreshCode();
    }

    public String getCaptchaCode() {
        return code;
    }

    /**
     * Draws a new code; the old one no longer matches.
     */
    public void refreshCode() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Each digit is drawn independently, so repeats and a leading zero can occur; keeping
            // a String preserves "0427" as typed.
            builder.append(random.nextInt(10));
        }
        code = builder.toString();
        // Four lines times four coordinates.
        lines = new float[4 * 4];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = random.nextFloat();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 80 by 36 dp, e.g. 160 by 72 px at density 2; resolveSize keeps an exact spec or
        // shrinks to an at-most limit.
        setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
                resolveSize((int) (36 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Four equal cells, each digit centred in its own: width 160 gives cell 40 and centres 20,
        // 60, 100, 140.
        float cell = width / (float) CODE_LENGTH;
        // ascent is negative, so this shifts the baseline to centre the glyphs vertically in the
        // view's height.
        float baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = 0; i < code.length(); i++) {
            // Colour varies by position: i=0 gives rgb(40,60,160), i=1 (90,60,130), i=2
            // (140,60,100), i=3 (70,60,70).
            textPaint.setColor(Color.rgb(40 + (i * 50) % 120, 60, 160 - (i * 30) % 100));
            canvas.drawText(String.valueOf(code.charAt(i)), cell * i + cell / 2f, baseline, textPaint);
        }
        linePaint.setColor(Color.GRAY);
        // Steps four floats per line; the bound check stops before a partial group.
        for (int i = 0; i + 3 < lines.length; i += 4) {
            canvas.drawLine(lines[i] * width, lines[i + 1] * height, lines[i + 2] * width, lines[i + 3] * height, linePaint);
        }
    }
}

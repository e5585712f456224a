// Stand-in for the SDK's font icon: a Drawable that draws a glyph text in a font (the icon font by default) at a size in dp.
package com.zoho.creator.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FontIconDrawable extends Drawable {

    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private final Rect padding = new Rect();

    public FontIconDrawable(Context context, String text, int sizeInDp, int color) {
        this(context, TypefaceManager.ICON_FONT, text, sizeInDp, color);
    }

    public FontIconDrawable(Context context, String fontName, String text, int sizeInDp, int color) {
        this.text = text;
        this.size = ZCBaseUtil.dp2px(sizeInDp, context);
        paint.setTypeface(TypefaceManager.getTypefaceFromAssets(context, fontName));
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return size + padding.left + padding.right;
    }

    @Override
    public int getIntrinsicHeight() {
        return size + padding.top + padding.bottom;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float centerX = (b.left + padding.left + b.right - padding.right) / 2f;
        float centerY = (b.top + padding.top + b.bottom - padding.bottom) / 2f;
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, centerX, baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

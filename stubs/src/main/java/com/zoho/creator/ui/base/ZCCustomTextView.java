// Stand-in for the SDK's text view: an AppCompatTextView whose font is a text weight or the icon font.
package com.zoho.creator.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class ZCCustomTextView extends AppCompatTextView {

    public ZCCustomTextView(Context context) {
        super(context);
    }

    public ZCCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True draws the text (glyph codes) with the icon font, false with the normal weight. */
    public void setFontIcon(boolean isFontIcon) {
        setTypeface(isFontIcon ? TypefaceManager.getTypefaceFromAssets(getContext(), TypefaceManager.ICON_FONT)
                : TypefaceManager.getTypeface(getContext(), ZCCustomTextStyle.NORMAL));
    }

    public void setTextStyle(ZCCustomTextStyle style) {
        setTypeface(TypefaceManager.getTypeface(getContext(), style));
    }

    private Drawable supportForeground;
    private int supportForegroundGravity;

    /** A badge drawn over the text at the given gravity (its intrinsic size); null removes it. */
    public void setSupportForegroundDrawable(Drawable drawable, int gravity) {
        supportForeground = drawable;
        supportForegroundGravity = gravity;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (supportForeground == null) return;
        int w = Math.max(supportForeground.getIntrinsicWidth(), 1), h = Math.max(supportForeground.getIntrinsicHeight(), 1);
        Rect bounds = new Rect();
        Gravity.apply(supportForegroundGravity == 0 ? Gravity.TOP | Gravity.END : supportForegroundGravity, w, h,
                new Rect(0, 0, getWidth(), getHeight()), bounds, getLayoutDirection());
        supportForeground.setBounds(bounds);
        supportForeground.draw(canvas);
    }
}

/*
 * Draws its image clipped to a rounded rectangle, or a circle by default. On each draw it turns
 * the current drawable into a bitmap, scales it through a shader matrix so it covers the whole
 * view, and paints a round rect with that shader. The Glide helpers load a URL into this view with
 * center-crop, optionally with a placeholder and a thumbnail fraction, and cancel clears that
 * load. The radius set by setBorderRadius is read on every onDraw, so it takes effect on the next
 * redraw.
 */
package com.torrorix.tpms.customViews.extentions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class WSImageView extends AppCompatImageView {

    /**
     * Corner radius in pixels. The value -1 means half the view width, which gives a circle when
     * the view is square.
     */
    private int mBorderRadius = -1;
    private BitmapShader mBitmapShader;
    private Paint mPaint;
    /**
     * Reused on every draw; setScale replaces its whole previous contents each time.
     */
    private Matrix mMatrix;

    public WSImageView(Context context) {
        this(context, null);
    }

    public WSImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WSImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mMatrix = new Matrix();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // With no drawable nothing is painted at all, because super.onDraw is never called.
        if (this.getDrawable() == null) return;

        Bitmap bitmap = drawableToBitamp(this.getDrawable());
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // scale
        float scale = 1.0f;
        // The larger of the two ratios makes the bitmap cover both dimensions, anchored at the
        // top-left corner. For example, a 100x50 bitmap in a 200x200 view gives max(2, 4) = 4, so
        // it is drawn 400x200 and the right 200 pixels fall outside the view.
        if (!(bitmap.getWidth() == getWidth() && bitmap.getHeight() == getHeight())) {
            scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
        }

        mMatrix.setScale(scale, scale);
        mBitmapShader.setLocalMatrix(mMatrix);
        mPaint.setShader(mBitmapShader);

        // For example, a 120px-wide view with no radius set gets a radius of 60.
        int radius = mBorderRadius == -1 ? (int) (getWidth() * 0.5) : mBorderRadius;

        RectF rect = new RectF(0,0,getWidth(), getHeight());
        // Only the rounded rect is filled with the shader, so the image shows just inside its
        // corners.
        canvas.drawRoundRect(rect, radius, radius, mPaint);
    }

    private Bitmap drawableToBitamp(Drawable drawable) {

        // A BitmapDrawable hands back its own bitmap without being rendered again.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        }

        // Drawables with no intrinsic size report zero or less and fall back to the view size. If
        // the view is not laid out yet, both are 0 and Bitmap.createBitmap throws.
        int w = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(w, h,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set first so that draw fills the whole w by h bitmap.
        drawable.setBounds(0,0,w,h);
        drawable.draw(canvas);

        return bitmap;
    }

    public void setBorderRadius(int radius) {
        mBorderRadius = radius;
    }

    public void setImageWithUrl(String url, @DrawableRes int placeHolder) {

        RequestOptions requestOptions = new RequestOptions();
        // The placeholder shows until the load completes, and centerCrop is applied to the loaded
        // image.
        requestOptions.placeholder(placeHolder).centerCrop();

        Glide.with(getContext())
                .load(url)
                .apply(requestOptions)
                .into(this);
    }

    /**
     * thumbnail(scale) shows a smaller copy first. For example, 0.1 shows a tenth-size image while
     * the full one loads.
     */
    public void setThumbnailWithUrl(String url, @DrawableRes int placeHolder, float scale) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(placeHolder).centerCrop();

        Glide.with(getContext())
                .load(url)
                .thumbnail(scale)
                .apply(requestOptions)
                .into(this);
    }


    /**
     * Same as the overload above, but without a placeholder.
     */
    public void setThumbnailWithUrl(String url, float scale) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();

        Glide.with(getContext())
                .load(url)
                .thumbnail(scale)
                .apply(requestOptions)
                .into(this);
    }

    /**
     * Stops any Glide load that targets this view.
     */
    public void cancel() {
        Glide.with(getContext()).clear(this);
    }
}

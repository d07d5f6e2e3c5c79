/*
 * Paints a bitmap into a rounded rectangle that fills the drawable's bounds. The constructor
 * converts the radius and the intrinsic size from dp to pixels and gives the paint a shader over
 * the bitmap. Each draw works out a matrix from the current bounds, so that one shader scales the
 * image to cover the box and centres it. With allcorners false, a second fill squares off the
 * bottom corners.
 */
package net.ixvotia.alaaeldeen;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn with rounded corners into a box given in dp, scaled to cover the box and centred.
 * Thumbnails round all four corners; the category popup's frame (allcorners false) rounds only the
 * top two, since the list sits right under it.
 */
public class RoundImage extends Drawable {

    private Bitmap bitmap;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in pixels. For example, 8 dp at density 2 gives 16 px.
     */
    private float radius;
    /**
     * Intrinsic size in pixels, cut toward zero by the int cast. For example, 45 dp at density 1.5
     * gives 67.
     */
    private int width, height;
    /**
     * draw unboxes this value, so it must not be null when the drawable is drawn.
     */
    private Boolean allcorners;

    public RoundImage(Bitmap bitmap, float density, float radius, int width, int height, Boolean allcorners) {
        this.bitmap = bitmap;
        this.radius = radius * density;
        this.width = (int) (width * density);
        this.height = (int) (height * density);
        this.allcorners = allcorners;
        // The shader works in bitmap pixel space, and draw maps that space onto the bounds through
        // the local matrix.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The larger ratio makes the image cover both sides. For example, bounds of 200x100 and a
        // 100x100 bitmap give ratios 2 and 1, so the scale is 2 and the image becomes 200x200.
        float scale = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // This centres the scaled image, and whatever hangs over the bounds is cropped. In the
        // example, the y offset is (100 - 200) / 2 = -50, so 50 px are cut off at the top and at
        // the bottom.
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2, bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2);
        paint.getShader().setLocalMatrix(matrix);
        canvas.drawRoundRect(new RectF(bounds), radius, radius, paint);
        if (!allcorners) {
            // This repaints the lower half as a plain rectangle with the same shader, so the
            // bottom corners come out square. It covers them fully only while the radius is at
            // most half the height.
            canvas.drawRect(bounds.left, bounds.centerY(), bounds.right, bounds.bottom, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave see-through pixels and
        // setAlpha can fade the whole image.
        return PixelFormat.TRANSLUCENT;
    }
}

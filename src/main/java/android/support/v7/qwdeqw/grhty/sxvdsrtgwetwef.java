package android.support.v7.qwdeqw.grhty;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.appcompat.R;

/**
 * Draws the three bars of a drawer toggle, turning into an arrow as the progress grows.
 */
public class sxvdsrtgwetwef extends Drawable {

    private final Paint package_ = new Paint();
    private final Path protected_ = new Path();

    private float volatile_;
    private float abstract_;
    private float strictfp_;
    private float continue_;
    private float synchronized_;
    private boolean implements_ = false;

    /**
     * The angle that the arms of the arrow make intersect with the shaft.
     */
    private static final float private_ = (float) Math.toRadians(45);

    private boolean interface_;

    private final int transient_;

    private int do__2 = 2;

    public sxvdsrtgwetwef(Context context) {
        package_.setStyle(Paint.Style.STROKE);
        package_.setStrokeJoin(Paint.Join.MITER);
        package_.setStrokeCap(Paint.Cap.BUTT);
        package_.setAntiAlias(true);

        final TypedArray array = context.getTheme().obtainStyledAttributes(
                null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle,
                R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        package_(array.getColor(R.styleable.DrawerArrowToggle_color, 0));
        package__2(array.getDimension(R.styleable.DrawerArrowToggle_thickness, 0f));
        package__3(array.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
        private_(Math.round(array.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0f)));
        transient_ = array.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
        continue_ = Math.round(array.getDimension(R.styleable.DrawerArrowToggle_barLength, 0f));
        abstract_ = Math.round(array.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0f));
        strictfp_ = array.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0);
        array.recycle();
    }

    /**
     * Sets the drawer arrowhead color.
     **/
    public void package_(@ColorInt int color) {
        if (color != package_.getColor()) {
            package_.setColor(color);
            invalidateSelf();
        }
    }

    /**
     * Sets the drawer arrowhead bar thickness.
     **/
    public void package__2(float barThickness) {
        if (package_.getStrokeWidth() != barThickness) {
            package_.setStrokeWidth(barThickness);
            // the arrow head may need to be updated to maintain angle.
            synchronized_ = (float) (barThickness / 2.0f * Math.cos(private_));
            invalidateSelf();
        }
    }

    /**
     * Set the gap between drawer arrowhead bars.
     **/
    public void private_(float gapSize) {
        if (gapSize != volatile_) {
            volatile_ = gapSize;
            invalidateSelf();
        }
    }

    /**
     * Toggles the drawer arrowhead bar spin state.
     **/
    public void package__3(boolean spin) {
        if (interface_ != spin) {
            interface_ = spin;
            invalidateSelf();
        }
    }

    /**
     * Sets whether the drawer should be flipped horizontally for an RTL layout.
     *
     * @param flipped {@code true} to set the drawer direction, {@code false} otherwise.
     */
    public void private__2(boolean flipped) {
        if (implements_ != flipped) {
            implements_ = flipped;
            invalidateSelf();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        boolean rotated;
        // layout direction: 0 = left-to-right, 1 = right-to-left
        switch (do__2) {
            case 0:
                rotated = false;
                break;
            case 1:
                rotated = true;
                break;
            case 3:
                rotated = DrawableCompat.getLayoutDirection(this) == 0;
                break;
            default:
                rotated = DrawableCompat.getLayoutDirection(this) == 1;
                break;
        }

        final float arrowHeadBarLength = (float) Math.sqrt(abstract_ * abstract_ * 2);
        final float middleBarLength =
                package__4(continue_, arrowHeadBarLength, instanceof_);
        final float topBottomBarLength =
                package__4(continue_, strictfp_, instanceof_);
        final float arrowShaftHeight = Math.round(package__4(0, synchronized_, instanceof_));
        final float canvasRotate = package__4(0, private_, instanceof_);
        final float canvasRotateForSpin =
                package__4(rotated ? 0 : -180, rotated ? 180 : 0, instanceof_);

        final float arrowWidth = Math.round(middleBarLength * Math.cos(canvasRotate));
        final float arrowHeight = Math.round(middleBarLength * Math.sin(canvasRotate));

        protected_.rewind();

        // middle bar offset
        final float middleBarCut =
                package__4(volatile_ + package_.getStrokeWidth(), -synchronized_, instanceof_);
        final float firstBarOffset = -topBottomBarLength / 2.0f;

        // draw the arrow head
        protected_.moveTo(firstBarOffset + arrowShaftHeight, 0);
        protected_.rLineTo(topBottomBarLength - arrowShaftHeight * 2, 0);
        protected_.moveTo(firstBarOffset, middleBarCut);
        protected_.rLineTo(arrowWidth, arrowHeight);
        protected_.moveTo(firstBarOffset, -middleBarCut);
        protected_.rLineTo(arrowWidth, -arrowHeight);
        protected_.close();

        canvas.save();
        final float strokeWidth = package_.getStrokeWidth();

        final float verticalPadding =
                (int) (bounds.height() - 3*strokeWidth - volatile_*2)/4*2;
        //add strokeWidth/2 because bar size starts from half stroke before coordinate 0 and ends half stroke after (same for total width)
        float translate = (strokeWidth*1.5f + volatile_)  + verticalPadding;
        canvas.translate(bounds.centerX(),
                translate);
        if (interface_) {
            boolean backwards = rotated ^ implements_;
            canvas.rotate(canvasRotateForSpin * (backwards ? -1 : 1));
        } else if (rotated) {
            canvas.rotate(180);
        }
        canvas.drawPath(protected_, package_);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != package_.getAlpha()) {
            package_.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        package_.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return transient_;
    }

    @Override
    public int getIntrinsicHeight() {
        return transient_;
    }

    private static float package__4(float start, float end, float t) {
        return (end - start) * t + start;
    }

    public void abstract_(float progress) {
        if (instanceof_ != progress) {
            instanceof_ = progress;
            invalidateSelf();
        }
    }

    private float instanceof_ = 0f;

}

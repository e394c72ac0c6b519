/*
 * Draws a drawer toggle icon as one Path: a shaft along y=0 with a bar above and below it that, as
 * progress goes from 0 to 1, change length and tilt by up to 45 degrees into an arrow head. The
 * constructor reads sizes and color from the theme, and each setter redraws only on a real change.
 * draw rebuilds the path from the current fields on every call and, with spin enabled, turns the
 * canvas by up to 180 degrees.
 */
package android.support.v7.graphics.drawable;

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
import android.view.View;

/**
 * Draws the three bars of a drawer toggle, turning into an arrow as the progress grows.
 */
public class DrawerArrowToggleDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final Path path = new Path();

    private float barGap;
    private float arrowHeadLength;
    private float arrowShaftLength;
    private float barLength;
    /**
     * Half the stroke width times cos 45 degrees, recomputed in setBarThickness; a thickness of 4
     * gives 2 * 0.7071, about 1.41. At progress 1 the two head bars start this far on the other
     * side of y=0, and the shaft loses its rounded value at each end.
     */
    private float maxCutForBarSize;
    private boolean verticalMirror = false;

    /**
     * The angle that the arms of the arrow make intersect with the shaft.
     */
    private static final float ARROW_HEAD_ANGLE = (float) Math.toRadians(45);

    private boolean spinEnabled;

    private final int size;

    /**
     * Starts at 2, which draw handles in its default branch, rotating the icon only in a
     * right-to-left layout; 0 never rotates, 1 always rotates and 3 rotates in left-to-right
     * layouts.
     */
    private int arrowDirection = 2;

    public DrawerArrowToggleDrawable(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);

        // Values come from the theme's drawerArrowStyle, falling back to the base style; an
        // attribute absent from both yields the 0, 0f or true passed as default.
        final TypedArray array = context.getTheme().obtainStyledAttributes(
                null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle,
                R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        setColor(array.getColor(R.styleable.DrawerArrowToggle_color, 0));
        setBarThickness(array.getDimension(R.styleable.DrawerArrowToggle_thickness, 0f));
        setSpinEnabled(array.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
        setGapSize(Math.round(array.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0f)));
        // size serves as both intrinsic width and height; barLength and arrowHeadLength are
        // rounded to whole pixels, the shaft length is not.
        size = array.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
        barLength = Math.round(array.getDimension(R.styleable.DrawerArrowToggle_barLength, 0f));
        arrowHeadLength = Math.round(array.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0f));
        arrowShaftLength = array.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0);
        // Every read comes before recycle, since a recycled TypedArray must not be used again.
        array.recycle();
    }

    /**
     * Sets the drawer arrowhead color.
     **/
    public void setColor(@ColorInt int color) {
        if (color != paint.getColor()) {
            paint.setColor(color);
            invalidateSelf();
        }
    }

    /**
     * Sets the drawer arrowhead bar thickness.
     **/
    public void setBarThickness(float barThickness) {
        // A new Paint has a stroke width of 0, so a themed thickness of 0 skips this block and
        // leaves maxCutForBarSize at 0.
        if (paint.getStrokeWidth() != barThickness) {
            paint.setStrokeWidth(barThickness);
            // the arrow head may need to be updated to maintain angle.
            maxCutForBarSize = (float) (barThickness / 2.0f * Math.cos(ARROW_HEAD_ANGLE));
            invalidateSelf();
        }
    }

    /**
     * Set the gap between drawer arrowhead bars.
     **/
    public void setGapSize(float gapSize) {
        if (gapSize != barGap) {
            barGap = gapSize;
            invalidateSelf();
        }
    }

    /**
     * Toggles the drawer arrowhead bar spin state.
     **/
    public void setSpinEnabled(boolean spin) {
        if (spinEnabled != spin) {
            spinEnabled = spin;
            invalidateSelf();
        }
    }

    /**
     * Sets whether the drawer should be flipped horizontally for an RTL layout.
     *
     * @param flipped {@code true} to set the drawer direction, {@code false} otherwise.
     */
    public void setVerticalMirror(boolean flipped) {
        if (verticalMirror != flipped) {
            verticalMirror = flipped;
            invalidateSelf();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        boolean rotated;
        // arrow direction: 0 = left, 1 = right, 2 = start, 3 = end of the layout direction
        switch (arrowDirection) {
            case 0:
                rotated = false;
                break;
            case 1:
                rotated = true;
                break;
            case 3:
                rotated = DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_LTR;
                break;
            default:
                rotated = DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
                break;
        }

        // Head bars run at 45 degrees, so each is the diagonal of a square with side
        // arrowHeadLength: 8 gives sqrt(128), about 11.31.
        final float arrowHeadBarLength = (float) Math.sqrt(arrowHeadLength * arrowHeadLength * 2);
        final float middleBarLength =
                lerp(barLength, arrowHeadBarLength, progress);
        final float topBottomBarLength =
                lerp(barLength, arrowShaftLength, progress);
        // At progress 0 each lerp returns its start, giving three flat bars of barLength; at 1 it
        // returns its end, giving the arrow.
        final float arrowShaftHeight = Math.round(lerp(0, maxCutForBarSize, progress));
        // In radians and used only for cos and sin below, unlike canvasRotateForSpin, which is in
        // degrees for Canvas.rotate. At progress 1 a head bar of 11.31 gives arrowWidth and
        // arrowHeight of 8 each.
        final float canvasRotate = lerp(0, ARROW_HEAD_ANGLE, progress);
        final float canvasRotateForSpin =
                lerp(rotated ? 0 : -180, rotated ? 180 : 0, progress);

        final float arrowWidth = Math.round(middleBarLength * Math.cos(canvasRotate));
        final float arrowHeight = Math.round(middleBarLength * Math.sin(canvasRotate));

        // rewind empties the path while keeping its storage, so each frame depends only on the
        // current fields.
        path.rewind();

        // middle bar offset
        final float middleBarCut =
                lerp(barGap + paint.getStrokeWidth(), -maxCutForBarSize, progress);
        // middleBarCut puts the head bars one gap plus one stroke above and below the shaft at
        // progress 0, moving to minus maxCutForBarSize at 1. Every x starts half the shaft length
        // left of 0, which centers the path on x=0.
        final float firstBarOffset = -topBottomBarLength / 2.0f;

        // draw the arrow head
        path.moveTo(firstBarOffset + arrowShaftHeight, 0);
        // The shaft is shortened by arrowShaftHeight at each end.
        path.rLineTo(topBottomBarLength - arrowShaftHeight * 2, 0);
        path.moveTo(firstBarOffset, middleBarCut);
        path.rLineTo(arrowWidth, arrowHeight);
        path.moveTo(firstBarOffset, -middleBarCut);
        path.rLineTo(arrowWidth, -arrowHeight);
        path.close();

        // save and restore keep the translate and rotate from reaching later drawing on this
        // canvas.
        canvas.save();
        final float strokeWidth = paint.getStrokeWidth();

        // The int cast, the division by 4 and the doubling round the padding down to an even
        // number. Example: height 50, stroke 4 and gap 6 give 26, then 26/4 = 6, so 12, and
        // translate becomes 4*1.5 + 6 + 12 = 24.
        final float verticalPadding =
                (int) (bounds.height() - 3*strokeWidth - barGap*2)/4*2;
        //add strokeWidth/2 because bar size starts from half stroke before coordinate 0 and ends half stroke after (same for total width)
        float translate = (strokeWidth*1.5f + barGap)  + verticalPadding;
        canvas.translate(bounds.centerX(),
                translate);
        if (spinEnabled) {
            // Spin runs from -180 to 0 degrees, or from 0 to 180 when rotated; either rotation or
            // mirroring reverses it, and both together cancel out.
            boolean backwards = rotated ^ verticalMirror;
            canvas.rotate(canvasRotateForSpin * (backwards ? -1 : 1));
        } else if (rotated) {
            // Without spin the direction is shown by a fixed half turn.
            canvas.rotate(180);
        }
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != paint.getAlpha()) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    /**
     * Linear interpolation, so lerp(10, 20, 0.25) = 12.5; t is not clamped, so a progress outside
     * 0..1 extrapolates.
     */
    private static float lerp(float start, float end, float t) {
        return (end - start) * t + start;
    }

    /**
     * Stored as given and fed to every lerp in draw; an equal value skips the redraw.
     */
    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }

    private float progress = 0f;

}

/*
 * Draws a wide curved band near the bottom of the screen, with a bubble circle at its highest
 * point and two translucent crescent highlights on that bubble. The constructor reads the screen
 * size and theme colors, then resizes the shapes for the device class. draw builds the band
 * through connectArcBetweenPoints, which records the arc's bounding square in connectArcRect, and
 * takes the bubble's centre from that square's top edge. drawMoonArc reuses the mPaint created in
 * draw and overwrites connectArcRect, so it runs only after draw has read the arc's top.
 */
package com.talredex.Mirivex.UI.CurveSlide.Curve;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.ThemeManager.ThemeManager;

public class CurveView extends Drawable {

    private int curveColor = Color.WHITE;

    private int borderColor = Color.WHITE;

    private Paint mPaint;

    // center circle
    private int centerCircleRadii = 41;
    private int centerCircleBorderRadii = 3;

    // connect arc
    private int arcStrokeRadii = 52;
    private int arcBorderStrokeRadii = 4;

    //curve space from bottom
    private int curvePadding = 75;

    /**
     * Bounding square of the circle the latest arc lies on. Every connectArcBetweenPoints call
     * overwrites it, including the calls made for the crescents.
     */
    private RectF connectArcRect = new RectF();

    //curve length
    private int arcAngle = 120;

    private int screenHeight;
    private int screenWidth;

    private Context context;

    /**
     * Screen size is read once here from the default display. Sizes in these fields are in dp and
     * are only converted to pixels at draw time.
     */
    public CurveView(Context context) {
        this.context = context;

        WindowManager manager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        curveColor = ThemeManager.getCustomColor("curve_color");
        borderColor = ThemeManager.getCustomColor("curve_border_color");

        // The tablet flags are checked before screen height. A phone 640 px tall gets stroke 48,
        // circle 39 and angle 110. A phone 780 px tall gets stroke 47, circle 36 and keeps angle
        // 120. Taller phones keep the defaults.
        if(ApplicationController.is10Tablet){
            centerCircleRadii = centerCircleRadii + 8;
            arcStrokeRadii = arcStrokeRadii + 4;
            arcAngle= arcAngle - 8;
        }else if(ApplicationController.is7Tablet){
            centerCircleRadii = centerCircleRadii + 2;
            arcAngle= arcAngle - 8;
        }else if (screenHeight<700){
            arcStrokeRadii = arcStrokeRadii - 4;
            centerCircleRadii = centerCircleRadii-2;
            arcAngle = arcAngle-10;
        }else if (screenHeight<=800){
            arcStrokeRadii = arcStrokeRadii-5 ;
            centerCircleRadii = centerCircleRadii-5;
        }
    }


    public void setArcAngle(int arcAngle) {
        this.arcAngle = arcAngle;
    }

    /**
     * Only moves the baseline used by the next draw. Width stays as read in the constructor, and
     * no redraw is requested here.
     */
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * invalidateSelf asks the host to call draw again with the new colors.
     */
    public void update(int arcColor, int circleBorderColor) {
        this.curveColor = arcColor;
        this.borderColor = circleBorderColor;
        invalidateSelf();
    }

    /**
     * Tablets scale by ApplicationController.density; other devices use the platform dp
     * conversion. The result is truncated to int.
     */
    private int dpconverter(int px){
        return (int) ((ApplicationController.is7Tablet||ApplicationController.is10Tablet)? px * ApplicationController.density:TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void draw(Canvas canvas) {
        // Both strokes are centred on the same path, so with the defaults the border (dp 56) shows
        // 2 dp beyond each side of the colored stroke (dp 52).
        int strokeRadius = dpconverter(arcStrokeRadii);
        int borderStrokeRadius = dpconverter(arcStrokeRadii
                + arcBorderStrokeRadii);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        //Draw arc border
        mPaint.setColor(borderColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(borderStrokeRadius);

        // The ends sit 10% beyond each screen edge on one horizontal line, so the band's ends fall
        // off-screen. For width 1000 the chord runs from -100 to 1100.
        Point p1 = new Point((int)-(screenWidth*0.1), screenHeight - dpconverter(curvePadding));
        Point p3 = new Point((int)(screenWidth*1.1), screenHeight - dpconverter(curvePadding));

            Point p2 = new Point((p1.x+p3.x)/2, screenHeight - dpconverter(curvePadding));


        // Here p3 is passed as the far endpoint and p2 as the chord midpoint, matching
        // connectArcBetweenPoints' parameter order.
        Path arcpath = connectArcBetweenPoints(p1, p3, p2, arcAngle);
        canvas.drawPath(arcpath, mPaint);

        //Draw arc
        mPaint.setColor(curveColor);
        mPaint.setStrokeWidth(strokeRadius);
        canvas.drawPath(arcpath, mPaint);

        Log.d("CurveView", "arcpath "+ p1.x+" y "+p1.y+" topY "+connectArcRect.top);

        // With a horizontal chord the arc's apex is the top of its bounding square, so the bubble
        // is centred on the band's highest point.
        int centerX = screenWidth >> 1;
        int centerY = (int) connectArcRect.top;

        //draw circle
        this.drawCircle(canvas, centerX, centerY, true, curveColor, borderColor);


        // draw highlight shadow on top part of bubble
        int moonRadius = dpconverter(centerCircleRadii) - dpconverter(7);

        // define area of highlight shadow
        RectF highlight1rect = new RectF(centerX - moonRadius, centerY - moonRadius,
                centerX + moonRadius, centerY +moonRadius);
        int fillColor = Color.argb(255, Color.red(curveColor) - 15, 0, 0);


        // Canvas angles grow clockwise from the +x axis, so 175° to 295° spans the left and upper
        // part of the bubble.
        drawMoonArc(canvas, highlight1rect, 175, 120, 80, 0x8FFFFFFF);

        // draw small shadow on bottom part of bubble
        int moonRadius2 = dpconverter(centerCircleRadii) - dpconverter(5);

        // define area of bottom shadow
        RectF shadow2rect = new RectF(centerX - moonRadius2, centerY - moonRadius2,
                centerX + moonRadius2, centerY + moonRadius2);


        // A 15° to 105° sweep covers the lower right of the bubble, drawn as a faint dark
        // crescent.
        drawMoonArc(canvas, shadow2rect, 15, 90, 60, 0x1f000000);

    }


    /**
     * Fills the circular segment cut from rect by the chord of the given sweep. It then paints
     * over part of that segment in curveColor with a second arc that bows between the same
     * endpoints by arcAngle, leaving a crescent. It depends on mPaint having been created by draw.
     */
    private void drawMoonArc(Canvas canvas, RectF rect, int startAngle,
                             int sweepAngle, int arcAngle, int color) {

        // draw semitransparent filled arc
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        // close() joins the arc's ends with a straight chord, so the FILL paint fills a circular
        // segment.
        path.addArc(rect, startAngle,sweepAngle);
        path.close();
        canvas.drawPath(path, mPaint);

        // calculate central point of arc1
        int centerX = (int) (rect.left + rect.right)/2;
        int centerY = (int) (rect.top+ rect.bottom)/2;
        // rect is square here, so half its width is the radius.
        int radius = (int) (centerX - rect.left);

        // calculate start point p1 of arc2
        Point p1 = new Point();
        // Same angle convention as Canvas, with y pointing down, so these are the pixel positions
        // of the sweep's start and end on the circle.
        p1.x = (int) (radius * Math.cos(startAngle * Math.PI / 180))+ centerX;;
        p1.y = (int) (radius * Math.sin(startAngle * Math.PI / 180))+ centerY+2;;

        // calculate end point p3 of arc2
        Point p3 = new Point();
        p3.x = (int) (radius * Math.cos((startAngle + sweepAngle) * Math.PI / 180)) + centerX;
        p3.y = (int) (radius * Math.sin((startAngle + sweepAngle) * Math.PI / 180)) + centerY;

        //adjust points
        if (p3.y > p1.y){
            p3.y = p3.y-1;
            p3.x = p3.x - 1;
            p1.y = p1.y - 1;
        }else if (p3.y < p1.y){
            p3.x = p3.x + 1;
            p3.y = p3.y + 1;
            p1.y = p1.y + 1;
            p1.x = p1.x + 1;
        }

        // calculate middle point for arc2
        Point p2 = new Point();
        p2.x = (p1.x + p3.x)/2;
        p2.y = (p1.y + p3.y)/2;

        // draw arc2
        mPaint.setColor(curveColor);
        canvas.drawPath(connectArcBetweenPoints(p1, p3, p2, arcAngle), mPaint);

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    /**
     * Returns the arc of a circle passing through p1 and p2 that subtends arcAngle degrees, with
     * pm taken as the chord midpoint. Example: chord 1200 and 120° give a centre-to-chord distance
     * of 600/tan60 ≈ 346 and a radius of 600/sin60 ≈ 693. The start angle is ≈ -150°, and sweeping
     * 120° ends at p2.
     */
    private Path connectArcBetweenPoints(Point p1, Point p2, Point pm,
                                         int arcAngle) {

        float angle = (float) arcAngle;
        double angleRad = Math.toRadians((double) angle);

        // calculate distance between endpoints p1, p2
        double pds = Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y)
                * (p2.y - p1.y));

        // calculate adjacent leg length
        double pdh = (pds / 2) / Math.tan(angleRad / 2);

        // calculate the radius of the arc
        double pddh = pds / 2 / Math.sin(angleRad / 2);

        // calculate the angle between normal and vertical line
        double agl = Math.PI / 2 - Math.atan2((double) p2.y - p1.y,
                (double) p2.x - p1.x);

        // calculate the center point x and y coordinates
        double cx = pm.x - pdh * Math.cos(agl);
        // For a left-to-right horizontal chord, agl is π/2, so the centre lies straight below the
        // midpoint by pdh. The arc therefore bulges upward.
        double cy = pm.y + pdh * Math.sin(agl);

        // create rectanlge for arc drawing
        RectF rectf = new RectF((float) ((cx - (pddh))),
                (float) (cy - (pddh)), (float) (cx + (pddh)),
                (float) (cy + (pddh)));

        // calculate start angle start point of arc
        float startAngle = (float) Math.toDegrees(Math.atan2(p1.y - cy, p1.x
                - cx));

        // create arc
        Path pathArc = new Path();
        pathArc.addArc(rectf, startAngle, angle);
        // Kept so callers can locate the arc; draw uses its top as the bubble centre.
        connectArcRect.set(rectf);

        // return arc
        return pathArc;
    }

    /**
     * Draws the bubble. An optional border stroke and an outer blurred black ring come first. Then
     * a black inner-blurred fill and a fill in color of the same radius are drawn.
     */
    private void drawCircle(Canvas canvas, int x, int y,
                            boolean useBottomShadow, int color, int borderColor) {

        int circleRadius = dpconverter(centerCircleRadii);
        int borderStrokeRadius = dpconverter(centerCircleRadii
                + centerCircleBorderRadii);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setAntiAlias(true);

        if (useBottomShadow) {

            // draw dark border on top of white circle

            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(dpconverter(centerCircleBorderRadii+2));
            p.setColor(borderColor);
            canvas.drawCircle(x, y, circleRadius, p);

            // draw dark shadow around border

            p.setColor(Color.BLACK);
            p.setStrokeWidth(1);
            p.setStyle(Paint.Style.STROKE);

            // OUTER blur keeps only the glow outside the stroke, giving a shadow ring around the
            // border.
            p.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER));
            canvas.drawCircle(x, y, borderStrokeRadius - 1, p);

        }

        // draw dark fill in circle
        p.setColor(Color.BLACK);
        p.setStrokeWidth(1);
        p.setStyle(Paint.Style.FILL);
        // The INNER mask filter is still set when the final fill in color is drawn, so both fills
        // are blurred at the edge.
        p.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.INNER));
        canvas.drawCircle(x, y, circleRadius, p);

        // draw white fill in circle
        p.setColor(color);
        canvas.drawCircle(x, y, circleRadius, p);

    }
}

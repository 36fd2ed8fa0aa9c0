/*
 * Draws an eight-direction wind rose as a custom View. The chart has a radial grid with labels,
 * two outlined polygons with dotted vertices, and a centre badge that shows the selected value.
 * setData stores the two lists. onDraw sizes everything from the canvas, then draws the grid, the
 * alt series, the direction series and the badge, in that order, so the direction series lies on
 * top. Both lists are read at indexes 0 to 7, going clockwise from the top: 0 up, 2 right, 4 down,
 * 6 left. They share one scale, so the larger maximum reaches 90% of the radius.
 */
package ru.welmenia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * <i>WindRoseView</i> class represent spider-chart representing wind data
 * by direction. Data consist of two values: alternative and normal directions values which
 * represent as two polygons over each other in different colors.
 */
public class WindRoseView extends View {

    /**
     * Recomputed by layoutChart on every draw, so the values set here only matter before the first
     * draw.
     */
    private int width, height;
    private float scale, radius;
    /**
     * A value of 0 or less means no badge is drawn.
     */
    private int selectedValue = 0;

    private List<Integer> directionValues, altValues;
    /**
     * Default sizes that layoutChart overwrites on every draw, with values derived from the canvas
     * height.
     */
    private int textSize = 12, lineWidth = 1, pathStrokeWidth = 3,
            valueTextSize = 6, dotRadius = 4, innerDotRadius = 2, badgeRadius = 32, badgeInnerRadius = 30, badgeTextSize = 12;
    /**
     * Field initialisers run after the View constructor has returned, so getContext() is available
     * here. The direction series and the grid lines use the same colour resource.
     */
    private int  linesColor = getContext().getResources().getColor(R.color.chart_lines_color),
            textColor = getContext().getResources().getColor(R.color.chart_text_color),
            valueColor = getContext().getResources().getColor(R.color.chart_lines_color),
            secondaryColor = getContext().getResources().getColor(R.color.chart_lines2_color);

    /**
     * Static fields, so every WindRoseView shares one centre, taken from the most recent
     * layoutChart call.
     */
    private static class Center {
        private static int centerX, centerY;
    }

    public WindRoseView(Context context) {
        super(context);
    }

    public WindRoseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindRoseView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
	 * Method calculates sizes of chart elements
	 */
    private void layoutChart(Canvas canvas) {
        height = canvas.getHeight();
        width  = canvas.getWidth();
        // The radius depends only on the width. For example, a width of 500 gives a radius of 200.
        radius = (int) Math.round(canvas.getWidth() * 0.4);
        // width / 2 is integer division, so a width of 501 gives 250, and the round has no further
        // effect.
        Center.centerX = Math.round(width / 2);
        Center.centerY = Math.round(height / 2);

        // take bigger value and calculate chart scale factor
        int MAX_DIR_VALUE = Collections.max(directionValues);
        // Collections.max throws on an empty list, so both lists need elements. Drawing also needs
        // at least eight entries in each.
        int MAX_ALT_VALUE = Collections.max(altValues);
        // Worked example: radius 200 with a largest value of 10 gives (200 - 20) / 10 = 18 px per
        // unit, so the peak lands at 90% of the radius.
        if (MAX_DIR_VALUE > MAX_ALT_VALUE) scale = (radius - (radius / 10f)) / MAX_DIR_VALUE;
        else scale = (radius - (radius / 10f)) / MAX_ALT_VALUE;

        // calculate font and element sizes
        textSize = height / 25;
        // All sizes are integer fractions of the height. For a height of 600 they come to textSize
        // 24, lineWidth 3, pathStroke 6, valueText 20, dot 10, innerDot 4, badge 22, badgeInner 20
        // and badgeText 21.
        lineWidth = height / 200;
        pathStrokeWidth = height / 90;
        valueTextSize = height / 30;
        dotRadius = height / 60;
        innerDotRadius = height / 140;
        badgeRadius = height / 27;
        badgeInnerRadius = height / 30;
        badgeTextSize = height / 28;
    }

    // draw selected value badge
    private void drawBadge(Canvas canvas, int value, int color) {
        if (value > 0) {
            Paint textPaint = new Paint();

            textPaint.setColor(color);
            textPaint.setTextSize(badgeTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);

            // badge circles
            Paint badgeHole = new Paint();
            badgeHole.setStyle(Paint.Style.FILL);
            badgeHole.setColor(0xfffafafa);
            textPaint.setStyle(Paint.Style.FILL);
            // A filled circle in the value colour, overlaid by a smaller light circle, leaves a
            // ring whose width is badgeRadius - badgeInnerRadius.
            canvas.drawCircle(Center.centerX, Center.centerY, badgeRadius, textPaint);
            canvas.drawCircle(Center.centerX, Center.centerY, badgeInnerRadius, badgeHole);

            // draw selected value string
            canvas.drawText(String.valueOf(value), Center.centerX,
                    Center.centerY + (badgeTextSize / 3), textPaint);
        }
    }

    // draw polygon
    private void drawPolygon(Canvas canvas, List<Integer> values, int color) {
        Paint linePaint = new Paint();
        Path polygonPath = new Path();

        linePaint.setStrokeWidth(pathStrokeWidth);
        linePaint.setTextSize(valueTextSize);
        linePaint.setColor(color);
        // STROKE draws only the outline, so the polygon drawn first stays visible under the later
        // one.
        linePaint.setStyle(Paint.Style.STROKE);

        // Diagonal vertices divide both offsets by √2, so their distance from the centre is still
        // value * scale along the 45° line.
        float fSqrt2 = (float) Math.pow(2, 0.5);

        // Screen y grows downward, so index 0 subtracts from centerY to point up. The path ends
        // back at index 0 to close the polygon.
        polygonPath.moveTo(Center.centerX, Center.centerY - values.get(0) * scale);
        polygonPath.lineTo(Center.centerX + values.get(1) * scale / fSqrt2, Center.centerY - values.get(1) * scale / fSqrt2);
        polygonPath.lineTo(Center.centerX + values.get(2) * scale, Center.centerY);
        polygonPath.lineTo(Center.centerX + values.get(3) * scale / fSqrt2, Center.centerY + values.get(3) * scale / fSqrt2);
        polygonPath.lineTo(Center.centerX, Center.centerY + values.get(4) * scale);
        polygonPath.lineTo(Center.centerX - values.get(5) * scale / fSqrt2, Center.centerY + values.get(5) * scale / fSqrt2);
        polygonPath.lineTo(Center.centerX - values.get(6) * scale, Center.centerY);
        polygonPath.lineTo(Center.centerX - values.get(7) * scale / fSqrt2, Center.centerY - values.get(7) * scale / fSqrt2);
        polygonPath.lineTo(Center.centerX, Center.centerY - values.get(0) * scale);

        canvas.drawPath(polygonPath, linePaint);
    }

    // draw grid
    private void drawGrid(Canvas canvas) {
        Paint pointPaint = new Paint();

        pointPaint.setColor(linesColor);
        pointPaint.setStrokeWidth(lineWidth);
        pointPaint.setTextSize(textSize);
        pointPaint.setTextAlign(Paint.Align.CENTER);
        pointPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Holds four lines as x0, y0, x1, y1 groups, 16 floats in all, each spanning the full
        // diameter through the centre.
        float[] linesArray = new float[]{
                // Central Lines
                // N S
                Center.centerX, Math.round(Center.centerY - radius), Center.centerX, Math.round(Center.centerY + radius),
                // W E
                Math.round(Center.centerX - radius), Center.centerY, Math.round(Center.centerX + radius), Center.centerY,
                // Slanting lines
                // SW NE
                Center.centerX - Math.round(radius / Math.pow(2, 0.5)), Center.centerY + Math.round(radius / Math.pow(2, 0.5)),
                Center.centerX + Math.round(radius / Math.pow(2, 0.5)), Center.centerY - Math.round(radius / Math.pow(2, 0.5)),
                // NW SE
                Center.centerX - Math.round(radius / Math.pow(2, 0.5)), Center.centerY - Math.round(radius / Math.pow(2, 0.5)),
                Center.centerX + Math.round(radius / Math.pow(2, 0.5)), Center.centerY + Math.round(radius / Math.pow(2, 0.5))
        };

        canvas.drawLines(linesArray, pointPaint);

        // Points
        canvas.drawCircle(Center.centerX, Math.round(Center.centerY - radius), lineWidth / 2, pointPaint);
        canvas.drawCircle(Center.centerX, Math.round(Center.centerY + radius), lineWidth / 2, pointPaint);
        canvas.drawCircle(Math.round(Center.centerX - radius), Center.centerY, lineWidth / 2, pointPaint);
        canvas.drawCircle(Math.round(Center.centerX + radius), Center.centerY, lineWidth / 2, pointPaint);
        canvas.drawCircle(Center.centerX - Math.round(radius / Math.pow(2, 0.5)), Center.centerY + Math.round(radius / Math.pow(2, 0.5)), lineWidth / 2, pointPaint);
        canvas.drawCircle(Center.centerX + Math.round(radius / Math.pow(2, 0.5)), Center.centerY - Math.round(radius / Math.pow(2, 0.5)), lineWidth / 2, pointPaint);
        canvas.drawCircle(Center.centerX - Math.round(radius / Math.pow(2, 0.5)), Center.centerY - Math.round(radius / Math.pow(2, 0.5)), lineWidth / 2, pointPaint);
        canvas.drawCircle(Center.centerX + Math.round(radius / Math.pow(2, 0.5)), Center.centerY + Math.round(radius / Math.pow(2, 0.5)), lineWidth / 2, pointPaint);

        // Strings
        pointPaint.setColor(textColor);
        Resources res = getContext().getResources();
        // Labels wind0 to wind7 follow the same clockwise order as the data indexes, placed just
        // outside the radius.
        canvas.drawText(res.getString(R.string.labelWind0), Center.centerX, Center.centerY - radius - textSize / 2, pointPaint);
        canvas.drawText(res.getString(R.string.labelWind1), Center.centerX + Math.round(radius / Math.pow(2, 0.5)) + textSize / 2, Center.centerY - Math.round(radius / Math.pow(2, 0.5)) - textSize / 2, pointPaint);
        // textSize / 2.6 is a double division here. It moves the side labels down so they sit
        // roughly level with the centre line.
        canvas.drawText(res.getString(R.string.labelWind2), Center.centerX + radius + textSize, Math.round(Center.centerY + textSize / 2.6), pointPaint);
        canvas.drawText(res.getString(R.string.labelWind3), Center.centerX + Math.round(radius / Math.pow(2, 0.5)) + textSize / 2, Center.centerY + Math.round(radius / Math.pow(2, 0.5) + textSize * 1.2), pointPaint);
        canvas.drawText(res.getString(R.string.labelWind4), Center.centerX, Math.round(Center.centerY + radius + textSize * 1.1), pointPaint);
        canvas.drawText(res.getString(R.string.labelWind5), Center.centerX - Math.round(radius / Math.pow(2, 0.5)) - textSize / 2, Center.centerY + Math.round(radius / Math.pow(2, 0.5) + textSize * 1.2), pointPaint);
        canvas.drawText(res.getString(R.string.labelWind6), Center.centerX - radius - textSize, Math.round(Center.centerY + textSize / 2.6), pointPaint);
        canvas.drawText(res.getString(R.string.labelWind7), Center.centerX - Math.round(radius / Math.pow(2, 0.5)) - textSize / 2, Center.centerY - Math.round(radius / Math.pow(2, 0.5)) - textSize / 2, pointPaint);
    }

    // draw points over polygon
    private void drawPoints(Canvas canvas, List<Integer> values, int color) {
        // color
        Paint pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.FILL);
        // A light fill for the inner dot, drawn over each coloured dot so every vertex shows as a
        // ring.
        pointPaint.setColor(0xfffafafa);
        Paint mPointPaint = new Paint();
        mPointPaint.setColor(color);

        float fSqrt2 = (float) Math.pow(2, 0.5);

        mPointPaint.setStyle(Paint.Style.FILL);
        // Each vertex gets its coloured dot first and then the smaller light dot, because the
        // order decides which circle shows.
        canvas.drawCircle(Center.centerX, Center.centerY - values.get(0) * scale, dotRadius, mPointPaint);
        canvas.drawCircle(Center.centerX, Center.centerY - values.get(0) * scale, innerDotRadius, pointPaint);
        canvas.drawCircle(Center.centerX + values.get(1) * scale / fSqrt2, Center.centerY - values.get(1) * scale / fSqrt2, dotRadius, mPointPaint);
        canvas.drawCircle(Center.centerX + values.get(1) * scale / fSqrt2, Center.centerY - values.get(1) * scale / fSqrt2, innerDotRadius, pointPaint);
        canvas.drawCircle(Center.centerX + values.get(2) * scale, Center.centerY, dotRadius, mPointPaint);
        canvas.drawCircle(Center.centerX + values.get(2) * scale, Center.centerY, innerDotRadius, pointPaint);
        canvas.drawCircle(Center.centerX + values.get(3) * scale / fSqrt2, Center.centerY + values.get(3) * scale / fSqrt2, dotRadius, mPointPaint);
        canvas.drawCircle(Center.centerX + values.get(3) * scale / fSqrt2, Center.centerY + values.get(3) * scale / fSqrt2, innerDotRadius, pointPaint);
        canvas.drawCircle(Center.centerX, Center.centerY + values.get(4) * scale, dotRadius, mPointPaint);
        canvas.drawCircle(Center.centerX, Center.centerY + values.get(4) * scale, innerDotRadius, pointPaint);
        canvas.drawCircle(Center.centerX - values.get(5) * scale / fSqrt2, Center.centerY + values.get(5) * scale / fSqrt2, dotRadius, mPointPaint);
        canvas.drawCircle(Center.centerX - values.get(5) * scale / fSqrt2, Center.centerY + values.get(5) * scale / fSqrt2, innerDotRadius, pointPaint);
        canvas.drawCircle(Center.centerX - values.get(6) * scale, Center.centerY, dotRadius, mPointPaint);
        canvas.drawCircle(Center.centerX - values.get(6) * scale, Center.centerY, innerDotRadius, pointPaint);
        canvas.drawCircle(Center.centerX - values.get(7) * scale / fSqrt2,
                Center.centerY - values.get(7) * scale / fSqrt2, dotRadius, mPointPaint);
        canvas.drawCircle(Center.centerX - values.get(7) * scale / fSqrt2,
                Center.centerY - scale * values.get(7) / fSqrt2, innerDotRadius, pointPaint);
    }

    // set data
    public boolean setData(List<Integer> directionValues, List<Integer> altValues, int selectedValue) {
        try {
            // Null lists return false and leave the previous data in place. The view is not
            // invalidated here, so new data appears on the next draw.
            if (directionValues == null || altValues == null) return false;
            this.directionValues = directionValues;
            this.altValues = altValues;
            this.selectedValue = selectedValue;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setData has stored data.
        if ((directionValues != null) || (altValues != null)) {
            Log.d("### WindRose onDraw", "data loaded");

            // Layout must run first, because every draw step reads the sizes, the scale and the
            // shared centre it sets.
            layoutChart(canvas);
            drawGrid(canvas);
            drawPolygon(canvas, altValues, secondaryColor);
            drawPoints(canvas, altValues, secondaryColor);
            drawPolygon(canvas, directionValues, valueColor);
            drawPoints(canvas, directionValues, valueColor);
            drawBadge(canvas, selectedValue, valueColor);
        }
    }
}

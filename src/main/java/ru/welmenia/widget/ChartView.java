/*
 * Draws a line chart of integer values keyed by x-axis label, in the map's insertion order. Each
 * onDraw first runs computeLayout, which sets the margins, the sizes scaled to the canvas, the
 * rounded min and max, the label and grid steps and the pixel scales. The draw methods only read
 * these values, so computeLayout has to run first. Drawing then goes axes and grid, series line,
 * point markers, and an optional dashed least-squares trend. The setters store values without
 * calling invalidate, so their effect shows on the next onDraw.
 */
package ru.welmenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Оверлей для отображения графика
 */
public class ChartView extends View {

    /**
     * Insertion order fixes the x position of each value: the first key is drawn leftmost.
     */
    private LinkedHashMap<String, Integer> data;

    private String yLabel = "Y";
    private String xLabel = "X";

    /**
     * Horizontal pixels between neighbouring points.
     */
    private float xStep;
    /**
     * Pixels per unit of value, over the rounded range maxValue - minValue.
     */
    private float yScale;
    private float plotHeight;
    private float plotWidth;
    /**
     * Inset between the axes and the first point and lowest value. It is also the base unit for
     * tick lengths, arrows and dashes.
     */
    private float gap;

    private int canvasHeight;
    private int canvasWidth;

    /**
     * Value step between minor y-axis ticks, set in computeMaxValue.
     */
    private int gridStep;
    /**
     * Value step between labelled y-axis ticks and horizontal grid lines, set in computeMaxValue.
     */
    private int labelStep;

    /**
     * Both bounds are in data units. maxValue is rounded up so that the range is a multiple of
     * labelStep.
     */
    private int minValue;
    private int maxValue;

    /**
     * Its fields are static, so all ChartView instances share them. Each computeLayout overwrites
     * them before they are drawn with.
     */
    private static class AxisMargins {
        private static int margin;
        private static int axisY;
    }

    /**
     * These defaults are all replaced by values scaled to the canvas height in computeLayout
     * before anything is drawn.
     */
    private int labelTextSize = 6;
    private int axisStrokeWidth = 1;
    private int seriesStrokeWidth = 3;
    private int trendStrokeWidth = 2;
    private int legendTextSize = 6;
    private int titleTextSize = 10;
    private int pointRadius = 4;
    private int pointInnerRadius = 2;

    /**
     * Colours are read from resources when the view is built. Series, axes and trend share one
     * colour, and the grid has its own.
     */
    private int axisColor = getContext().getResources().getColor(R.color.chart_lines_color);
    private int textColor = getContext().getResources().getColor(R.color.chart_text_color);
    private int seriesColor = getContext().getResources().getColor(R.color.chart_lines_color);
    private int trendColor = getContext().getResources().getColor(R.color.chart_lines_color);

    private boolean showHorizontalGrid = true;
    private boolean showVerticalGrid = true;
    private int gridStrokeWidth = 1;
    private int gridColor = getContext().getResources().getColor(R.color.chart_grid_color);

    private String chartTitle = "";
    private boolean showTrend = false;

    private boolean trimLabelPrefix = false;// Отрезать первые 6 символов подписей по оси X

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For an 800x400 canvas: gap is 40, margin 80, axisY 320 and the plot is 640x240. The sizes
     * are labelTextSize 20, axisStrokeWidth 3, seriesStrokeWidth 7, trendStrokeWidth 5,
     * legendTextSize 16, titleTextSize 26, pointRadius 10, pointInnerRadius 5 and gridStrokeWidth
     * 2.
     */
    private void computeLayout(Canvas canvas){

        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

        // Integer division comes before the float store, so a width of 810 gives 40, not 40.5.
        gap = canvasWidth / 20;

        AxisMargins.margin = canvasWidth / 10;
        AxisMargins.axisY = canvasHeight - AxisMargins.margin;

        plotWidth = canvasWidth - AxisMargins.margin * 2;
        plotHeight = canvasHeight - AxisMargins.margin * 2;

        labelTextSize = canvasHeight / 20;
        axisStrokeWidth = canvasHeight / 120;
        seriesStrokeWidth = canvasHeight / 55;
        trendStrokeWidth = canvasHeight / 75;
        legendTextSize = canvasHeight / 25;
        titleTextSize = canvasHeight / 15;
        pointRadius = canvasHeight / 37;
        pointInnerRadius = canvasHeight / 75;
        gridStrokeWidth = canvasHeight / 200;

        // данные для расчета координат: минимальное и максимальное значение
        minValue = computeMinValue(data);
        // computeMaxValue reads plotHeight, legendTextSize and axisStrokeWidth set above.
        maxValue = computeMaxValue(data);

        // When every value is equal, for example all 5, the range becomes 4..6, so yScale divides
        // by 2 rather than by 0.
        if (maxValue == minValue) {
            // сами диаграммы не будет, но хотя бы будет отображаться пропорционально
            maxValue = minValue + 1;
            minValue = minValue - 1;
        }

        // шаг по оси Х (шаг ориентации в точку на графике)
        xStep = (plotWidth - gap * 2) / Math.max(data.size() - 1, 1);
        // In the 800x400 example, 5 points give xStep = (640 - 80) / 4 = 140, and a single point
        // divides by 1 and sits at margin + gap. A range of 10..28 gives yScale = 160 / 18 ≈ 8.9
        // px per unit.
        yScale = (plotHeight - gap * 2) / (maxValue - minValue);
    }

    /**
     * a and c are the intercept and slope of y = a + c·x, where x counts points from 1. So x = 1
     * is drawn at the first point's position and x = n at margin + plotWidth - gap. That equals
     * margin + gap + (n-1)·xStep, so the line runs between the first and last points.
     */
    private void drawTrendLine(Canvas canvas, double a, double c){
        Paint serPaint = new Paint();
        Path serPath = new Path();

        serPaint.setStrokeWidth(trendStrokeWidth);
        serPaint.setColor(trendColor);
        serPaint.setStyle(Paint.Style.STROKE);
        // первая точка
        serPath.moveTo(AxisMargins.margin + gap, (float)(AxisMargins.axisY - gap - yScale * ((a + c) - minValue)));
        // вторая точка
        serPath.lineTo(AxisMargins.margin + this.plotWidth - gap, (float)(AxisMargins.axisY - gap - yScale * ((a + c * data.size()) - minValue)));
        // The dash and the space are each a third of gap, about 13.3 px when gap is 40.
        serPaint.setPathEffect(new DashPathEffect(new float[]{gap / 3, gap / 3}, 0));
        // рисуем линию тренда
        canvas.drawPath(serPath, serPaint);
    }

    /**
     * Draws one stroked path through all points in key order. drawPoints runs after it and covers
     * the joints.
     */
    private void drawSeries(Canvas canvas, int color){

        Paint serPaint = new Paint();
        Path serPath = new Path();

        serPaint.setStrokeWidth(seriesStrokeWidth);
        serPaint.setColor(color);

        // Each x sits at margin+gap+index*xStep, and y is measured up from axisY-gap by
        // (value-min)*yScale.
        // проход по оси Х и рисуем точки
        int index = 0;
        for(String key : data.keySet()) {
            serPaint.setStyle(Paint.Style.STROKE);

            // Example: value 15 with minValue 10 and yScale 16 gives y = 320 - 40 - 80 = 200.
            if(index == 0) //first point
                serPath.moveTo(AxisMargins.margin + gap + index * xStep, AxisMargins.axisY - gap - ((data.get(key) - minValue) * yScale));
            else// остальные точки
                serPath.lineTo(AxisMargins.margin + gap + index * xStep, AxisMargins.axisY - gap - ((data.get(key) - minValue) * yScale));
            index++;
        }
        // рисуем линию графика
        canvas.drawPath(serPath, serPaint);
    }

    /**
     * Also sets labelStep and gridStep as side effects, and drawAxes relies on both.
     */
    private int computeMaxValue(LinkedHashMap<String, Integer> dataSeq) {

        int min = computeMinValue(dataSeq);
        int max = Collections.max(dataSeq.values());

        int a = max - min;
        // Allows roughly one label per six legend-text heights of plot. Example: range 13 on a 240
        // px plot with legendTextSize 16 gives 240 / 96 = 2.5, then 13 / 2.5 = 5.2, rounded up to
        // a labelStep of 6. A range of 0 gives 0, which becomes 1.
        int n_sign = (int) Math.ceil(a / (plotHeight / (legendTextSize * 6)));
        n_sign = (n_sign == 0) ? 1:n_sign;
        labelStep = n_sign;

        Log.d("### max", String.valueOf(max));
        Log.d("### min", String.valueOf(min));
        Log.d("### (max-min)", String.valueOf(a));
        Log.d("### axisYLen", String.valueOf(plotHeight));
        Log.d("### 2*legendTextSize", String.valueOf(2*legendTextSize));
        Log.d("### stepSignY", String.valueOf(n_sign));
        Log.d("### Ylen-2gap", String.valueOf(plotHeight-2*gap));

        // a / n_sign is integer division, so adding 0.5 and rounding gives its ceiling. Example:
        // 13 / 6 = 2, 2.5 rounds to 3, and max = 3·6 + 10 = 28, making the range 18, which is a
        // multiple of 6.
        if (a % n_sign != 0){
            max = (int)Math.round(a/n_sign + 0.5) * n_sign + min;// строго кратно labelStep
        }
        Log.d("### max", String.valueOf(max));

        // Fine ticks allow one per two axis-stroke widths. Example: 18 / (240 / 6) = 0.45, rounded
        // up to 1. That value is kept only while labelStep is below 5; otherwise gridStep equals
        // labelStep, so 6 in the example.
        n_sign = (int) Math.ceil((max - min) / (plotHeight / (axisStrokeWidth * 2)));
        n_sign = (labelStep < 5) ? (n_sign == 0) ? 1:n_sign:labelStep;// при крупном шаге подписей шаг разметки равен ему
        gridStep = n_sign;

        return max;
    }

    /**
     * The layers go in this order: axis lines and end dots, axis names, x ticks and labels, y
     * ticks and labels, grid, arrowheads, then the title. The grid is drawn after the ticks and so
     * lies over them.
     */
    private void drawAxes(Canvas canvas) {
        Paint axesPaint = new Paint();
        axesPaint.setColor(axisColor);
        axesPaint.setStrokeWidth(axisStrokeWidth);
        axesPaint.setTextSize(labelTextSize);
        axesPaint.setTextAlign(Paint.Align.CENTER);
        axesPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // The y loops step j through every whole unit from 0 to a, inclusive. Minor ticks fall
        // where j is a multiple of gridStep, and labelled ticks and grid lines where it is a
        // multiple of labelStep.
        int a = maxValue - minValue;

        // оси X и Y
        canvas.drawLines(new float[] {
                AxisMargins.margin, AxisMargins.axisY,// от левого края до правого края
                AxisMargins.margin + this.plotWidth, AxisMargins.axisY,
                AxisMargins.margin, AxisMargins.axisY,// от начала ОХ до начала оси OY
                AxisMargins.margin, AxisMargins.axisY - this.plotHeight// ось OY
        }, axesPaint);
        canvas.drawCircle(AxisMargins.margin + this.plotWidth, AxisMargins.axisY, axisStrokeWidth / 2, axesPaint);// конец оси X, радиус по толщине оси
        canvas.drawCircle(AxisMargins.margin, AxisMargins.axisY - this.plotHeight, axisStrokeWidth / 2, axesPaint);// конец оси Y, радиус по толщине оси

        axesPaint.setColor(textColor);// указываем цвет текста
        canvas.drawText(xLabel, AxisMargins.margin + this.plotWidth, canvasHeight - legendTextSize, axesPaint);
        canvas.drawText(yLabel, AxisMargins.margin, AxisMargins.axisY - this.plotHeight - gap, axesPaint);

        // разметки по Х
        // проход по оси Х и рисуем точки и разметку
        int index = 0;
        // Thins the x labels so they don't overlap. Example: 10 points on 640 px leave 64 px each.
        // Labels of 5 characters at size 16 need 80, so 1.2 / 0.8 = 1.5, which rounds to 2, and
        // every second point gets a label.
        int n_sign = (int)Math.round(1.2 / (plotWidth / data.size() / (legendTextSize * computeLabelLength(data))));
        n_sign = (n_sign == 0) ? 1:n_sign;
        for(String key : data.keySet()) {
            // Every point gets a short tick of gap/5. Labelled points get a longer gap/3 tick as
            // well.
            canvas.drawLines(new float[] {
                    AxisMargins.margin + gap + index * xStep, AxisMargins.axisY,
                    AxisMargins.margin + gap + index * xStep, AxisMargins.axisY + gap / 5
            }, axesPaint);

            if (index % n_sign == 0) {
                if (trimLabelPrefix){
                    // Trimming with substring(6) needs each key to have at least six characters.
                    key = key.substring(6, key.length());
                }
                canvas.drawText(key, AxisMargins.margin + gap + index * xStep, AxisMargins.axisY + gap, axesPaint);

                canvas.drawLines(new float[]{
                   AxisMargins.margin + gap + index * xStep, AxisMargins.axisY,
                   AxisMargins.margin + gap + index * xStep, AxisMargins.axisY + gap / 3
                }, axesPaint);
            }
            index++;
        }
        // маркеры по Y
        for(int j = 0; j <= a; j++) {// первая точка (0-ая)
            // отображаем разметку с шагом gridStep
            if (j % gridStep == 0) {

                canvas.drawLines(new float[]{
                        AxisMargins.margin, AxisMargins.axisY - gap - yScale * j,
                        AxisMargins.margin - gap / 5, AxisMargins.axisY -gap -j * yScale
                }, axesPaint);
            }
            // отображаем блок со значением
            if (j % labelStep == 0) {

                // The text is centred at margin - gap, and its baseline is lowered by half of
                // legendTextSize so it sits level with its tick. Example: range 10..28 with
                // labelStep 6 labels 10, 16, 22 and 28.
                canvas.drawText(String.valueOf(minValue + j), AxisMargins.margin - gap, AxisMargins.axisY - gap - yScale * j + legendTextSize / 2, axesPaint);

                canvas.drawLines(new float[]{
                        AxisMargins.margin, AxisMargins.axisY - gap - yScale * j,
                        AxisMargins.margin - gap / 3, AxisMargins.axisY - gap - j * yScale
                }, axesPaint);
            }
        }

        axesPaint.setColor(gridColor);// указываем цвет сетки
        axesPaint.setStrokeWidth(gridStrokeWidth);
        // Under showHorizontalGrid the lines run vertically, one through each point's x, from the
        // axis up to gap below the plot top.
        if (showHorizontalGrid) {
            index = 0;
            for (String key : data.keySet()) {
                canvas.drawLines(new float[]{
                        AxisMargins.margin + gap + index * xStep, AxisMargins.axisY,
                        AxisMargins.margin + gap + index * xStep, AxisMargins.axisY - this.plotHeight + gap
                }, axesPaint);
                index++;
            }
        }

        // Under showVerticalGrid the lines run horizontally at each labelled value, stopping gap
        // short of the right end of the x axis.
        if (showVerticalGrid) {
            for (int j = 0; j <= a; j++) {// первая точка (0-ая)
                Log.d("### stepSignY GRID", String.valueOf(labelStep));
                if (j % labelStep == 0) {
                    canvas.drawLines(new float[]{
                            AxisMargins.margin, AxisMargins.axisY - gap - yScale * j,
                            AxisMargins.margin + this.plotWidth - gap, AxisMargins.axisY - gap - j * yScale
                    }, axesPaint);
                }
            }
        }

        // The paint style is still Paint's default FILL here, so both arrowheads come out as
        // filled triangles.
        axesPaint.setColor(axisColor);
        // стрелка на верхнем конце оси Y
        Path areaPath = new Path();
        areaPath.moveTo(AxisMargins.margin,                 AxisMargins.axisY - this.plotHeight - gap / 2);
        areaPath.lineTo(AxisMargins.margin - gap / 8,       AxisMargins.axisY - this.plotHeight);
        areaPath.lineTo(AxisMargins.margin + gap / 8,       AxisMargins.axisY - this.plotHeight);
        areaPath.lineTo(AxisMargins.margin,                 AxisMargins.axisY - this.plotHeight - gap / 2);
        canvas.drawPath(areaPath, axesPaint);

        // стрелка на правом конце оси X
        areaPath = new Path();
        areaPath.moveTo(AxisMargins.margin + this.plotWidth + gap / 2,  AxisMargins.axisY);
        areaPath.lineTo(AxisMargins.margin + this.plotWidth,            AxisMargins.axisY - gap / 8);
        areaPath.lineTo(AxisMargins.margin + this.plotWidth,            AxisMargins.axisY + gap / 8);
        areaPath.lineTo(AxisMargins.margin + this.plotWidth + gap / 2,  AxisMargins.axisY);
        canvas.drawPath(areaPath, axesPaint);

        axesPaint.setColor(textColor);
        axesPaint.setStyle(Paint.Style.FILL);
        axesPaint.setTextSize(titleTextSize);// указываем размер текста

        // The title is centred because the text alignment was set to CENTER above. Its baseline
        // sits gap/4 + titleTextSize from the top.
        canvas.drawText(this.chartTitle, canvas.getWidth() / 2, gap / 4 + titleTextSize, axesPaint);

    }

    /**
     * Each marker is a ring: a filled disc in the series colour with a smaller disc of the
     * near-white screen background on top.
     */
    private void drawPoints(Canvas canvas, int color){

        Paint back = new Paint();
        back.setStyle(Paint.Style.FILL);
        back.setColor(0xFFFAFAFA);

        Paint serPaint = new Paint();
        serPaint.setColor(color);

        // проход по оси Х и рисуем точки
        int index = 0;
        serPaint.setStyle(Paint.Style.FILL);
        for(String key : data.keySet()) {

            // Markers are skipped when points are closer than pointRadius. Example: pointRadius 10
            // with xStep 8 shows only the line.
            if (xStep > pointRadius) {

                serPaint.setStyle(Paint.Style.FILL);
                // основание точки
                canvas.drawCircle(AxisMargins.margin + gap + index * xStep, AxisMargins.axisY - gap - ((data.get(key) - minValue) * yScale), pointRadius, serPaint);
                // светлая сердцевина точки
                canvas.drawCircle(AxisMargins.margin + gap + index * xStep, AxisMargins.axisY - gap - ((data.get(key) - minValue) * yScale), pointInnerRadius, back);
            }
            index++;
        }
    }

    /**
     * Collections.min needs a non-empty collection of non-null values. setData turns away empty
     * maps, so onDraw always has at least one value.
     */
    private int computeMinValue(LinkedHashMap<String, Integer> dataSeq) {

        return Collections.min(dataSeq.values());

    }

    /**
     * Ordinary least squares with x = 1..n: b is Σy, d is Σxy, e is Σx and f is Σx². Example:
     * values 2, 4, 6 give c = (28 - 24) / (14 - 12) = 2 and a = 4 - 2·2 = 0, so y = 2x. With a
     * single value the denominator is 0 and c comes out NaN.
     */
    private void drawTrend(Canvas canvas) {
        // data - исходные данные
        List<Integer> dataTrend = new ArrayList<>(data.values());
        float n = dataTrend.size();

        // строим коэфициенты (for y = a + c * x)
        double a;
        // The sums start from the first value at x = 1, which is why the loop begins at i = 1 and
        // uses i + 1 as x.
        double b = dataTrend.get(0);
        double c;
        double d = dataTrend.get(0) * 1;
        double e = 1;
        double f = 1;
        for (int i = 1; i < n; i++) {
            e += i + 1;
            b += dataTrend.get(i);
            d += dataTrend.get(i) * (i + 1);
            f += Math.pow(i + 1, 2);
        }

        // n is a float, so the means e/n and b/n are exact fractions, not integer quotients.
        c = ((d - n * (e / n) * (b / n)) / (f - n * Math.pow(e / n, 2)));
        a = b / n - c * (e / n);

        drawTrendLine(canvas, a, c);

    }

    /**
     * Returns the longest label length, in characters, after the same trimming drawAxes applies.
     * drawAxes uses it to estimate label width.
     */
    private int computeLabelLength(LinkedHashMap<String, Integer> dataSeq) {

        int maxLength = 0;
        int labelLength;
        for (String key : dataSeq.keySet()) {

            if (trimLabelPrefix) {
                key = key.substring(6, key.length());
            }
            labelLength = key.length();
            if (labelLength > maxLength){
                maxLength = labelLength;
            }
        }
        return maxLength;
    }

    /**
     * Установка подписей осей диаграммы
     *
     * @param xLabel - Подпись к оси X
     * @param yLabel - Подпись к оси Y
     */
    public void setAxisLabels(String xLabel, String yLabel) {
        this.yLabel = yLabel;
        this.xLabel = xLabel;
    }

    public void setShowTrend(boolean show) {
        showTrend = show;
    }

    public void setGridVisible(boolean showHorizontalGrid, boolean showVerticalGrid) {
        this.showHorizontalGrid = showHorizontalGrid;
        this.showVerticalGrid   = showVerticalGrid;
    }

    /**
     * Установка исходных данных для отрисовки
     *
     * @param data - Исходные данные: подпись по оси X -> значение
     */
    public boolean setData(LinkedHashMap<String, Integer> data) {
        // Stores the caller's map itself, so later changes to it show on the next draw. Returns
        // false for null or an empty map, which has no values to scale.
        boolean isSuccess = false;
        if (data != null && !data.isEmpty()) {
            try {
                this.data = data;
                isSuccess = true;
            } catch (Exception ex) {
            }
        }
        return isSuccess;
    }

    /**
     * Changes both the drawn labels and the length used to space them out.
     */
    public void setTrimLabelPrefix(boolean bTrim){
        this.trimLabelPrefix = bTrim;
    }

    /**
     * Without data nothing is drawn at all, not even the axes.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (data != null) {

            Log.d("### Chart onDraw", "data loaded");

            // рисуем координатные оси и график
            computeLayout(canvas);
            drawAxes(canvas);
            drawSeries(canvas, seriesColor);
            // The points come after the series so their rings cover the line, and the trend comes
            // last so it lies on top.
            drawPoints(canvas, seriesColor);

            if (showTrend) {
                drawTrend(canvas);
            }

        }

    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }
}

// Stand-in for the colour picker library's view (not served by any registry here): hue runs from
// left to right and saturation from white at the top to the full hue at the bottom; lifting a
// finger selects the colour under it and tells every listener.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    private static final int COLUMNS = 36;
    private final List<c_2> listeners = new ArrayList<>();
    private final Paint paint = new Paint();
    private final Paint marker = new Paint();
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(4);
    }

    public void a(c_2 listener) {
        listeners.add(listener);
    }

    public void b(int color, boolean redraw) {
        selectedColor = color;
        if (redraw) {
            invalidate();
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private int colorAt(float x, float y) {
        float hue = 360f * Math.max(0, Math.min(x, getWidth() - 1)) / getWidth();
        float saturation = Math.max(0, Math.min(y, getHeight())) / getHeight();
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectedColor = colorAt(event.getX(), event.getY());
            invalidate();
            for (c_2 listener : listeners) {
                listener.a(selectedColor);
            }
        }
        return true;
    }

    /**
     * Draws 36 vertical columns, each shading from white to its hue, under a strip along the top
     * eighth that shows the selected colour. The library's own view draws a colour wheel instead.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float columnWidth = (float) getWidth() / COLUMNS;
        for (int i = 0; i < COLUMNS; i++) {
            int hueColor = colorAt(i * columnWidth, getHeight());
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, hueColor, Shader.TileMode.CLAMP));
            canvas.drawRect(i * columnWidth, 0, (i + 1) * columnWidth, getHeight(), paint);
        }
        marker.setColor(Color.BLACK);
        canvas.drawRect(0, 0, getWidth(), getHeight() / 8f, marker);
        paint.setShader(null);
        paint.setColor(selectedColor);
        canvas.drawRect(2, 2, getWidth() - 2, getHeight() / 8f - 2, paint);
    }
}

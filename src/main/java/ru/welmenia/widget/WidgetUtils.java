/*
 * Helpers for the home-screen widget: they replace a colour's alpha, choose a fade level from the
 * age of the stored weather data, tint bitmaps, recolour widget text and ask the widget to
 * refresh. getFadeAlpha returns an alpha in the 0..255 form that applyAlpha takes.
 */
package ru.welmenia.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.RemoteViews;

import java.util.Date;
import java.util.Map;

public class WidgetUtils {
    /**
     * Keeps the colour's RGB and replaces its alpha with the low 8 bits of alpha, so
     * applyAlpha(0xFF336699, 128) gives 0x80336699, and an alpha of 300 is taken as 44.
     */
    public static int applyAlpha(int color, int alpha)
    {
        int alpha_mask = 0xff << 24;
        alpha = (alpha & 0xFF) << 24;
        alpha = alpha & alpha_mask;
        color = Color.argb(Color.alpha(alpha), Color.red(color), Color.green(color), Color.blue(color));
        return color;
    }

    public static int getFadeAlpha(Context context)
    {
        WeatherData weatherData = new WeatherData(context);
        Date now = new Date();
        long updateTimestamp = weatherData.getUpdateTimestamp(context);
        long delta = now.getTime() - updateTimestamp;
        int alpha = 255;

        // Age bands on delta in milliseconds: over 90 minutes gives 50, over 60 gives 100, over 30
        // gives 150, otherwise 255. At 45 minutes (2,700,000 ms) the result is 150, and a missing
        // timestamp (epoch 0) gives 50. A timestamp in the future makes delta negative, which
        // keeps 255.
        if (delta > 5400 * 1000)
            alpha = 50;
        else if (delta > 3600 * 1000)
            alpha = 100;
        else if (delta > 1800 * 1000)
            alpha = 150;
        return alpha;
    }


    /**
     * Immutable bitmaps are copied to a mutable ARGB_8888 bitmap, while a mutable one is painted
     * in place and returned itself. SRC_IN keeps the bitmap's alpha shape and replaces the colour
     * of every pixel.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color, int alpha){
        Bitmap resultBitmap = bitmap;
        if(!resultBitmap.isMutable()){
            resultBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(resultBitmap);
        color = WidgetUtils.applyAlpha(color, alpha);
        canvas.drawColor(color, PorterDuff.Mode.SRC_IN);
        return resultBitmap;
    }

    public static void applyTextColor(Context context, RemoteViews updateViews, int alpha)
    {
        Map<String, Object> settings = SettingsStore.loadSettings(context);
        int contentColor = (int)settings.get("CONTENT_COLOR");
        updateViews.setInt(R.id.txt_widget_now_t, "setTextColor", applyAlpha(contentColor, alpha));
        updateViews.setInt(R.id.txt_widget_now_p, "setTextColor", applyAlpha(contentColor, alpha));
        updateViews.setInt(R.id.txt_widget_now_h, "setTextColor", applyAlpha(contentColor, alpha));
        updateViews.setInt(R.id.txt_widget_now_ws, "setTextColor", applyAlpha(contentColor, alpha));
        updateViews.setInt(R.id.txt_widget_forecast1_daypart, "setTextColor", applyAlpha(contentColor, alpha));
        updateViews.setInt(R.id.txt_widget_forecast1_t, "setTextColor", applyAlpha(contentColor, alpha));
        updateViews.setInt(R.id.txt_widget_forecast2_daypart, "setTextColor", applyAlpha(contentColor, alpha));
        updateViews.setInt(R.id.txt_widget_forecast2_t, "setTextColor", applyAlpha(contentColor, alpha));
        updateViews.setInt(R.id.txt_widget_forecast3_daypart, "setTextColor", applyAlpha(contentColor, alpha));
        updateViews.setInt(R.id.txt_widget_forecast3_t, "setTextColor", applyAlpha(contentColor, alpha));
        updateViews.setInt(R.id.txt_init_info, "setTextColor", applyAlpha(contentColor, alpha));
        updateViews.setInt(R.id.txt_init_title, "setTextColor", applyAlpha(contentColor, alpha));
    }



    //Requests immediate refresh
    public static void requestRefresh(Context context)
    {
        Intent intentUpdate = new Intent(context, Widget.class);
        intentUpdate.setAction("WELMENIA_REFRESH");
        int messageId = 0;
        // Request code 0 with flags 0 reuses any matching PendingIntent, and send() delivers the
        // WELMENIA_REFRESH broadcast to Widget at once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, messageId, intentUpdate, 0);
        try {
            pendingIntent.send();
        }
        catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
    //end requestRefresh

}

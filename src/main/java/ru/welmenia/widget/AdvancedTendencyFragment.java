/*
 * Fills the advanced tendency page each time the fragment resumes, using a freshly built
 * WeatherData. When that data has json, it sizes everything from the screen's longer side and then
 * fills several blocks: last update time and app version, current conditions with trends, today's
 * sun data, and three forecast packs. It also attaches a store-rating click. The int size fields
 * are shared state between methods: computeDimensions must run before any fill method, because
 * each fill method reads those fields to set pixel text sizes, icon sizes and margins. Condition
 * and wind-direction icons are loaded by building drawable names from the data's values and
 * tinting them with the ADV_CONTENT_COLOR setting. Every resume logs a page-view event to Firebase
 * Analytics, with or without data.
 */
package ru.welmenia.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import ru.welmenia.widget.firebase.ContentSelectTracker;

/**
 * Advanced Tendency Fragment
 */
public class AdvancedTendencyFragment extends Fragment{

    /**
     * Pixel sizes written by computeDimensions as fractions of the screen's longer side. They hold
     * 0 until it runs, so a fill method called earlier would set zero-size text, icons and
     * margins.
     */
    int tempTextSize =0;
    int smallTextSize =0;
    int mediumTextSize =0;
    int tinyTextSize =0;
    int largeIconSize =0;
    int smallIconSize =0;
    int iconSize =0;
    int sectionMargin =0;
    int smallMargin =0;
    int edgeMargin =0;
    /**
     * Obtained in onCreate and used in onResume to log the page-view event on every resume.
     */
    FirebaseAnalytics analytics;

    /**
     * Only inflates the layout. The views are filled in onResume instead, so data stored since the
     * last visit shows whenever the page comes back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragment = inflater.inflate(R.layout.activity_advanced_tendency, container, false);

        return fragment;
    }

    @Override
    public void onAttach(Context ctx){
        //pass
        super.onAttach(ctx);
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Set once per fragment creation, which is before onResume's logging call reads it.
        analytics = FirebaseAnalytics.getInstance(this.getContext());

    }

    @Override
    public void onDetach(){
        //pass
        super.onDetach();
    }

    /**
     * A new WeatherData is built on every resume, so the page always reflects the currently stored
     * data. If its json is null, nothing is filled or wired and the views keep whatever they
     * showed before, but the page view is still logged.
     */
    @Override
    public void onResume(){
        Context ctx = this.getActivity();
        WeatherData weatherData = new WeatherData(ctx);
        if(weatherData.json != null) {

            // Must run first, because each fill call below reads the size fields it writes.
            computeDimensions();
            fillLastUpdate(ctx, weatherData);
            fillCurrentWeather(ctx, weatherData);
            fillTodayWeather(ctx, weatherData);
            fillForecast(ctx, weatherData);

            // The rating click is wired only in the data branch, so with no json the rating row
            // has no listener unless an earlier resume set one.
            setupRatingClick();
        }

        // super.onResume is called only after filling, and the analytics event is logged after
        // that.
        super.onResume();
        //FA data
        ContentSelectTracker.logSelectContent(analytics, "AdvancedTendencyPage", "Advanced Tendency Page", "page");
    }

    @Override
    public void onPause(){
        //pass
        super.onPause();
    }


    //////////////////////////////////////////////////////////////////////////////

    private void fillLastUpdate(Context ctx, WeatherData weatherData){

        // The stored update timestamp is formatted in 24-hour HH:mm, so a timestamp at 14:05 local
        // time shows "14:05". The method reads the timestamp a second time below to colour the
        // text by age. It then sets the version label, resizes the update and rating rows, and
        // sets the update row's margins.
        TextView txtView = (TextView) getView().findViewById(R.id.txt_adv1_lastupdate);

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        Calendar updateDate = Calendar.getInstance();
        updateDate.setTimeInMillis(weatherData.getUpdateTimestamp(ctx));
        txtView.setText(timeFormat.format(updateDate.getTime()));

        // An update older than 30 minutes (30*60*1000 = 1,800,000 ms) turns the time the marked
        // color. A fresher update gets back the color of the version text beside it.
        if(new Date().getTime() - weatherData.getUpdateTimestamp(ctx) > 30*60*1000){
            ((TextView) getView().findViewById(R.id.txt_adv1_lastupdate)).setTextColor(getResources().getColor(R.color.text_advanced_marked));
        } else {
            // Copying the version label's colour list back resets a colour marked on an earlier
            // resume once the data is fresh again. The view object stays the same across resumes.
            txtView.setTextColor(((TextView) getView().findViewById(R.id.txt_adv_version)).getTextColors());
        }

        //set version
        txtView = (TextView) getView().findViewById(R.id.txt_adv_version);
        try {
            // The version name comes from the package manager. For a versionName of 2.1 the label
            // reads "(v2.1)". Any exception is only printed, leaving the label's previous text,
            // and the sizing below still runs.
            String ver = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            txtView.setText("(v" + String.valueOf(ver + ")"));
        }catch (Exception e){
            e.printStackTrace();
        }
        // The version label and the update time both use tinyTextSize, the smallest text size on
        // the page.
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);

        LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The new wrap-content params carry only a left margin of edgeMargin, which spaces the
        // version label from the elements before it in its row.
        layPar.setMargins(edgeMargin, 0, 0, 0);
        txtView.setLayoutParams(layPar);

        // The same update-time view is looked up again to size its text, since txtView was reused
        // for the version label.
        txtView = (TextView) getView().findViewById(R.id.txt_adv1_lastupdate);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
        ImageView updIcon = (ImageView) getView().findViewById(R.id.img_adv1_lastupdate);
        // The width and height are written straight into the view's existing params object. With a
        // layout pass requested, the next pass picks up the new square iconSize.
        updIcon.requestLayout();
        updIcon.getLayoutParams().height = iconSize;
        updIcon.getLayoutParams().width = iconSize;

        //add space around
        LinearLayout laUpdate = (LinearLayout) getView().findViewById(R.id.la_adv_lastupdate);
        LinearLayout.LayoutParams  layoutParUpdate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // sectionMargin above and below separates the update row from the blocks around it.
        layoutParUpdate.setMargins(0, sectionMargin, 0, sectionMargin);
        laUpdate.setLayoutParams(layoutParUpdate);

        //rating stuff
        ImageView ratingIcon = (ImageView) getView().findViewById(R.id.img_tendency_rating);
        // The rating icon and text get the same iconSize and tinyTextSize as the update row, so
        // the two rows match.
        ratingIcon.requestLayout();
        ratingIcon.getLayoutParams().height = iconSize;
        ratingIcon.getLayoutParams().width = iconSize;
        TextView ratingTxt = (TextView) getView().findViewById(R.id.txt_tendency_rating);
        ratingTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
    }

    //Загрузка текущей погоды
    private void fillCurrentWeather(Context ctx, WeatherData weatherData){

        //getting additional settings
        Map<String, Object> settingsMap = SettingsStore.loadSettings(ctx);
        // The settings map must hold an Integer under this key. The cast unboxes it, so a missing
        // entry throws a NullPointerException and a non-Integer value throws a ClassCastException.
        int aColor = (int) settingsMap.get("ADV_CONTENT_COLOR");

        ImageView now_icon_condition = (ImageView) getView().findViewById(R.id.img_adv1_now_condition);
        TextView now_data_t = (TextView) getView().findViewById(R.id.txt_adv1_now_t);
        TextView now_data_p = (TextView) getView().findViewById(R.id.txt_adv1_now_p);
        TextView now_data_h = (TextView) getView().findViewById(R.id.txt_adv1_now_h);
        ImageView now_icon_wd = (ImageView) getView().findViewById(R.id.img_adv1_now_wd);
        TextView now_data_ws = (TextView) getView().findViewById(R.id.txt_adv1_now_ws);

        // The drawable name is built from the condition value: a condition of 3 loads
        // "condition_3". That image is then tinted with the settings colour.
        now_icon_condition.setImageBitmap(WidgetUtils.tintBitmap(WeatherData.loadDrawable(ctx, "condition_"+String.valueOf(weatherData.getNowCondition())), aColor, 255));
        // Each value is shown as its text followed by a unit string resource (Tdim, Pdim, Hdim or
        // WSdim).
        now_data_t.setText(String.valueOf(weatherData.getNowT())+ctx.getResources().getString(R.string.Tdim));
        now_data_p.setText(String.valueOf(weatherData.getNowP())+ctx.getResources().getString(R.string.Pdim));
        now_data_h.setText(String.valueOf(weatherData.getNowH())+ctx.getResources().getString(R.string.Hdim));
        // The wind-direction value picks a "wind_direction_" drawable the same way and gets the
        // same tint.
        now_icon_wd.setImageBitmap(WidgetUtils.tintBitmap(WeatherData.loadDrawable(ctx, "wind_direction_"+String.valueOf(weatherData.getNowWd())), aColor, 255));
        now_data_ws.setText(String.valueOf(weatherData.getNowWs())+ctx.getResources().getString(R.string.WSdim));

        //trends
        TextView now_data_tTrend = (TextView) getView().findViewById(R.id.txt_adv1_now_ttrend);
        TextView now_data_tDiff = (TextView) getView().findViewById(R.id.txt_adv1_now_tdiff);
        TextView now_data_pTrend = (TextView) getView().findViewById(R.id.txt_adv1_now_ptrend);
        TextView now_data_pDiff = (TextView) getView().findViewById(R.id.txt_adv1_now_pdiff);
        TextView now_data_hTrend = (TextView) getView().findViewById(R.id.txt_adv1_now_htrend);
        TextView now_data_hDiff = (TextView) getView().findViewById(R.id.txt_adv1_now_hdiff);
        TextView now_data_wsTrend = (TextView) getView().findViewById(R.id.txt_adv1_now_wstrend);
        TextView now_data_wsDiff = (TextView) getView().findViewById(R.id.txt_adv1_now_wsdiff);

        // Each trend text is shown as given, and its difference is wrapped in parentheses: a
        // difference of "+2" shows as "(+2)". Temperature, pressure, humidity and wind speed each
        // get a trend and difference pair.
        now_data_tTrend.setText(weatherData.getNowTTrend());
        now_data_tDiff.setText("("+weatherData.getNowTDiff()+")");
        now_data_pTrend.setText(weatherData.getNowPTrend());
        now_data_pDiff.setText("("+weatherData.getNowPDiff()+")");
        now_data_hTrend.setText(weatherData.getNowHTrend());
        now_data_hDiff.setText("("+weatherData.getNowHDiff()+")");
        now_data_wsTrend.setText(weatherData.getNowWsTrend());
        now_data_wsDiff.setText("("+weatherData.getNowWsDiff()+")");

        //TSens in separated block
        TextView now_data_tSens = (TextView) getView().findViewById(R.id.txt_adv1_t_sence_val);
        // The felt temperature reuses the temperature unit suffix but sits in its own view.
        now_data_tSens.setText(String.valueOf(weatherData.getNowTSense())+ctx.getResources().getString(R.string.Tdim));

        //set fonts size
        now_data_t.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempTextSize);
        // Only the current temperature uses tempTextSize. Pressure, humidity, wind speed, all
        // trend and difference texts, and the felt temperature use smallTextSize.
        now_data_p.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        now_data_h.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        now_data_ws.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

        now_data_tTrend.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        now_data_tDiff.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        now_data_pTrend.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        now_data_pDiff.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        now_data_hTrend.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        now_data_hDiff.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        now_data_wsTrend.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        now_data_wsDiff.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        now_data_tSens.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

        //icons sizes
        //Condition
        now_icon_condition.requestLayout();
        // The condition icon uses largeIconSize (a tenth of the longer side), while the wind arrow
        // below uses the much smaller smallIconSize.
        now_icon_condition.getLayoutParams().height = largeIconSize;
        now_icon_condition.getLayoutParams().width = largeIconSize;
        //Wind direction
        now_icon_wd.requestLayout();
        now_icon_wd.getLayoutParams().height = smallIconSize;
        now_icon_wd.getLayoutParams().width = smallIconSize;

        //space around now-block
        LinearLayout laNow = (LinearLayout) getView().findViewById(R.id.la_adv_now);
        LinearLayout.LayoutParams layoutParNow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // sectionMargin above and below separates the now-block from the rows around it.
        layoutParNow.setMargins(0, sectionMargin, 0, sectionMargin);
        laNow.setLayoutParams(layoutParNow);

        //inner space between Now and Today block
        GridLayout leftLay = (GridLayout) getView().findViewById(R.id.la_adv1_now);
        LinearLayout.LayoutParams leftLayoutPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The Now grid gets a small top margin and sectionMargin on its right, and the Today grid
        // gets sectionMargin on its left. That makes the gap between them twice sectionMargin: on
        // a 1920 px longer side, sectionMargin is 57, so the gap is 114 px.
        leftLayoutPar.setMargins(0, smallMargin, sectionMargin, 0);
        leftLay.setLayoutParams(leftLayoutPar);

        GridLayout rightLay = (GridLayout) getView().findViewById(R.id.la_adv1_today);
        LinearLayout.LayoutParams rightLayoutPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightLayoutPar.setMargins(sectionMargin, 0, 0, 0);
        rightLay.setLayoutParams(rightLayoutPar);
    }

    //Сегодняшние прогнозные данные
    private void fillTodayWeather(Context ctx, WeatherData weatherData){
        //getting links on elements
        TextView sunrise = (TextView) getView().findViewById(R.id.txt_adv1_today_sunrise);
        // Fills sunrise, sunset, the daylong view (from getTodayLongitude) and the daylongdiff
        // view (from getTodayLongitudeDiff) as text straight from WeatherData. The texts are set
        // to smallTextSize and the four icons to a square iconSize.
        TextView sunset = (TextView) getView().findViewById(R.id.txt_adv1_today_sunset);
        TextView daylong = (TextView) getView().findViewById(R.id.txt_adv1_today_daylong);
        TextView daylongdiff = (TextView) getView().findViewById(R.id.txt_adv1_today_daylongdiff);
        ImageView sunriseIc = (ImageView) getView().findViewById(R.id.img_adv1_today_sunrise);
        ImageView sunsetIc = (ImageView) getView().findViewById(R.id.img_adv1_today_sunset);
        ImageView daylongIc = (ImageView) getView().findViewById(R.id.img_adv1_today_daylong);
        ImageView daylongdiffIc = (ImageView) getView().findViewById(R.id.img_adv1_today_daylongdiff);

        //filling data
        sunrise.setText(weatherData.getTodaySunrise());
        sunset.setText(weatherData.getTodaySunset());
        daylong.setText(weatherData.getTodayLongitude());
        daylongdiff.setText(weatherData.getTodayLongitudeDiff());

        //params
        sunrise.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        sunset.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        daylong.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        daylongdiff.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        //sizes
        sunriseIc.requestLayout();
        // All four icons get the same square iconSize as the update icon, so the Today rows line
        // up with it.
        sunriseIc.getLayoutParams().height = iconSize;
        sunriseIc.getLayoutParams().width = iconSize;
        sunsetIc.requestLayout();
        sunsetIc.getLayoutParams().height = iconSize;
        sunsetIc.getLayoutParams().width = iconSize;
        daylongIc.requestLayout();
        daylongIc.getLayoutParams().height = iconSize;
        daylongIc.getLayoutParams().width = iconSize;
        daylongdiffIc.requestLayout();
        daylongdiffIc.getLayoutParams().height = iconSize;
        daylongdiffIc.getLayoutParams().width = iconSize;
    }

    //Данные прогноза по частям суток
    private void fillForecast(Context ctx, WeatherData weatherData){
        //getting additional settings
        Map<String, Object> settingsMap = SettingsStore.loadSettings(ctx);
        // The same settings read and Integer precondition as in fillCurrentWeather; the map is
        // loaded again here rather than passed in.
        int aColor = (int) settingsMap.get("ADV_CONTENT_COLOR");

        //set forecast source and accuracy
        TextView forecast_source = (TextView) getView().findViewById(R.id.txt_adv1_forecast_source);
        // The source is followed by a plus-minus accuracy percentage: source S with accuracy 15
        // shows "S (±15%)".
        forecast_source.setText(weatherData.getForecastSource() + " (\u00b1" + String.valueOf(weatherData.getForecastAccuracy()) + "%)");

        //first forecast pack
        TextView y_forecast_daypart = (TextView) getView().findViewById(R.id.txt_forecast1_daypart);
        ImageView y_forecast_icon_condition = (ImageView) getView().findViewById(R.id.img_forecast1_condition);
        TextView y_forecast_data_t = (TextView) getView().findViewById(R.id.txt_forecast1_t);
        TextView y_forecast_data_p = (TextView) getView().findViewById(R.id.txt_forecast1_p);
        TextView y_forecast_data_h = (TextView) getView().findViewById(R.id.txt_forecast1_h);
        ImageView y_forecast_icon_wd = (ImageView) getView().findViewById(R.id.img_forecast1_wd);
        TextView y_forecast_data_ws = (TextView) getView().findViewById(R.id.txt_forecast1_ws);

        // Each pack asks WeatherData for one day-part by a byte index of 1, 2 or 3, and is filled
        // exactly like the current block. Adding a pack needs another set of view ids and the next
        // index.
        y_forecast_daypart.setText(weatherData.getForecastDayPart((byte) 1));
        y_forecast_icon_condition.setImageBitmap(WidgetUtils.tintBitmap(WeatherData.loadDrawable(ctx, "condition_"+String.valueOf(weatherData.getForecastCondition((byte) 1))), aColor, 255));
        y_forecast_data_t.setText(String.valueOf(weatherData.getForecastT((byte) 1))+ctx.getResources().getString(R.string.Tdim));
        y_forecast_data_p.setText(String.valueOf(weatherData.getForecastP((byte) 1))+ctx.getResources().getString(R.string.Pdim));
        y_forecast_data_h.setText(String.valueOf(weatherData.getForecastH((byte) 1))+ctx.getResources().getString(R.string.Hdim));
        y_forecast_icon_wd.setImageBitmap(WidgetUtils.tintBitmap(WeatherData.loadDrawable(ctx, "wind_direction_"+String.valueOf(weatherData.getForecastWd((byte) 1))), aColor, 255));
        y_forecast_data_ws.setText(String.valueOf(weatherData.getForecastWs((byte) 1))+ctx.getResources().getString(R.string.WSdim));

        //second forecast pack
        TextView t_forecast_daypart = (TextView) getView().findViewById(R.id.txt_forecast2_daypart);
        ImageView t_forecast_icon_condition = (ImageView) getView().findViewById(R.id.img_forecast2_condition);
        TextView t_forecast_data_t = (TextView) getView().findViewById(R.id.txt_forecast2_t);
        TextView t_forecast_data_p = (TextView) getView().findViewById(R.id.txt_forecast2_p);
        TextView t_forecast_data_h = (TextView) getView().findViewById(R.id.txt_forecast2_h);
        ImageView t_forecast_icon_wd = (ImageView) getView().findViewById(R.id.img_forecast2_wd);
        TextView t_forecast_data_ws = (TextView) getView().findViewById(R.id.txt_forecast2_ws);

        // The second pack is the same as the first, with index 2 and the forecast2 views.
        t_forecast_daypart.setText(weatherData.getForecastDayPart((byte) 2));
        t_forecast_icon_condition.setImageBitmap(WidgetUtils.tintBitmap(WeatherData.loadDrawable(ctx, "condition_"+String.valueOf(weatherData.getForecastCondition((byte) 2))), aColor, 255));
        t_forecast_data_t.setText(String.valueOf(weatherData.getForecastT((byte) 2))+ctx.getResources().getString(R.string.Tdim));
        t_forecast_data_p.setText(String.valueOf(weatherData.getForecastP((byte) 2))+ctx.getResources().getString(R.string.Pdim));
        t_forecast_data_h.setText(String.valueOf(weatherData.getForecastH((byte) 2))+ctx.getResources().getString(R.string.Hdim));
        t_forecast_icon_wd.setImageBitmap(WidgetUtils.tintBitmap(WeatherData.loadDrawable(ctx, "wind_direction_"+String.valueOf(weatherData.getForecastWd((byte) 2))), aColor, 255));
        t_forecast_data_ws.setText(String.valueOf(weatherData.getForecastWs((byte) 2))+ctx.getResources().getString(R.string.WSdim));

        //third forecast pack
        TextView n_forecast_daypart = (TextView) getView().findViewById(R.id.txt_forecast3_daypart);
        ImageView n_forecast_icon_condition = (ImageView) getView().findViewById(R.id.img_forecast3_condition);
        TextView n_forecast_data_t = (TextView) getView().findViewById(R.id.txt_forecast3_t);
        TextView n_forecast_data_p = (TextView) getView().findViewById(R.id.txt_forecast3_p);
        TextView n_forecast_data_h = (TextView) getView().findViewById(R.id.txt_forecast3_h);
        ImageView n_forecast_icon_wd = (ImageView) getView().findViewById(R.id.img_forecast3_wd);
        TextView n_forecast_data_ws = (TextView) getView().findViewById(R.id.txt_forecast3_ws);

        // The third pack is the same again, with index 3 and the forecast3 views.
        n_forecast_daypart.setText(weatherData.getForecastDayPart((byte) 3));
        n_forecast_icon_condition.setImageBitmap(WidgetUtils.tintBitmap(WeatherData.loadDrawable(ctx, "condition_"+String.valueOf(weatherData.getForecastCondition((byte) 3))), aColor, 255));
        n_forecast_data_t.setText(String.valueOf(weatherData.getForecastT((byte) 3))+ctx.getResources().getString(R.string.Tdim));
        n_forecast_data_p.setText(String.valueOf(weatherData.getForecastP((byte) 3))+ctx.getResources().getString(R.string.Pdim));
        n_forecast_data_h.setText(String.valueOf(weatherData.getForecastH((byte) 3))+ctx.getResources().getString(R.string.Hdim));
        n_forecast_icon_wd.setImageBitmap(WidgetUtils.tintBitmap(WeatherData.loadDrawable(ctx, "wind_direction_"+String.valueOf(weatherData.getForecastWd((byte) 3))), aColor, 255));
        n_forecast_data_ws.setText(String.valueOf(weatherData.getForecastWs((byte) 3))+ctx.getResources().getString(R.string.WSdim));

        //setting fonts values
        forecast_source.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        //first pack
        y_forecast_daypart.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
        // Forecast temperatures use mediumTextSize, between the current temperature's size and the
        // tinyTextSize of the other forecast values.
        y_forecast_data_t.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
        y_forecast_data_p.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
        y_forecast_data_h.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
        y_forecast_data_ws.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
        //icons sizes
        //Condition
        y_forecast_icon_condition.requestLayout();
        // Forecast icons reuse the current block's icon sizes, so their conditions look the same.
        y_forecast_icon_condition.getLayoutParams().height = largeIconSize;
        y_forecast_icon_condition.getLayoutParams().width = largeIconSize;
        //Wind direction
        y_forecast_icon_wd.requestLayout();
        y_forecast_icon_wd.getLayoutParams().height = smallIconSize;
        y_forecast_icon_wd.getLayoutParams().width = smallIconSize;

        //second pack
        t_forecast_daypart.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
        t_forecast_data_t.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
        t_forecast_data_p.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
        t_forecast_data_h.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
        t_forecast_data_ws.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
        //icons sizes
        //Condition
        t_forecast_icon_condition.requestLayout();
        t_forecast_icon_condition.getLayoutParams().height = largeIconSize;
        t_forecast_icon_condition.getLayoutParams().width = largeIconSize;
        //Wind direction
        t_forecast_icon_wd.requestLayout();
        t_forecast_icon_wd.getLayoutParams().height = smallIconSize;
        t_forecast_icon_wd.getLayoutParams().width = smallIconSize;

        //third pack
        n_forecast_daypart.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
        n_forecast_data_t.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
        n_forecast_data_p.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
        n_forecast_data_h.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
        n_forecast_data_ws.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
        //icons sizes
        //Condition
        n_forecast_icon_condition.requestLayout();
        n_forecast_icon_condition.getLayoutParams().height = largeIconSize;
        n_forecast_icon_condition.getLayoutParams().width = largeIconSize;
        //Wind direction
        n_forecast_icon_wd.requestLayout();
        n_forecast_icon_wd.getLayoutParams().height = smallIconSize;
        n_forecast_icon_wd.getLayoutParams().width = smallIconSize;

        //add space around
        GridLayout laForecast = (GridLayout) getView().findViewById(R.id.la_adv_forecast);
        LinearLayout.LayoutParams  layoutParForecast = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParForecast.setMargins(0, sectionMargin, 0, sectionMargin);
        // sectionMargin above and below separates the forecast grid from the rows around it.
        laForecast.setLayoutParams(layoutParForecast);

    }

    //compute dimensions
    private void computeDimensions(){
        //get device screen size for elements sizes
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Taking the longer side keeps every derived size the same in portrait and landscape. A
        // 1080x1920 screen gives 1920 either way.
        double big = metrics.heightPixels>metrics.widthPixels?metrics.heightPixels:metrics.widthPixels;

        //analyze pixel resolution for layout sizes
        tempTextSize = (int)(big*0.035);
        // Each size is a fixed fraction truncated by the int cast. With 1920 this gives temp 67,
        // small 38, medium 48, tiny 34, large icon 192, small icon 28 and icon 48.
        smallTextSize = (int)(big*0.02);
        mediumTextSize = (int)(big*0.025);
        tinyTextSize = (int)(big*0.018);
        largeIconSize = (int)(big*0.1);
        smallIconSize = (int)(big*0.015);
        iconSize= (int)(big*0.025);

        //spaces
        sectionMargin=(int)(big*0.03);
        // The margins follow the same rule: with 1920, sectionMargin is 57, smallMargin is 23 and
        // edgeMargin is 19.
        smallMargin=(int)(big*0.012);
        edgeMargin=(int)(big*0.01);
    }

    private void setupRatingClick(){
        // A tap on the rating row opens the app's store page. The package name is read at tap
        // time.
        View laRating = getView().findViewById(R.id.la_adv_tendency_rating);
        laRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = getContext().getPackageName();
                try {
                    // The market scheme is tried first. If no activity handles it, the same page
                    // is opened through its https address instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });
    }


    //standard for fragment
    public static AdvancedTendencyFragment newInstance() {
        // The arguments bundle is empty, because all content is read from WeatherData and the
        // settings on each resume.
        AdvancedTendencyFragment fragment = new AdvancedTendencyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


}

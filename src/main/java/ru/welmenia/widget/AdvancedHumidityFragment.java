package ru.welmenia.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.i;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.welmenia.widget.firebase.ContentSelectTracker;

/**
 * Shows daily humidity and humidity statistics as two charts sized from the current screen
 * metrics.
 */
public class AdvancedHumidityFragment extends i {
    FirebaseAnalytics analytics;

    public static AdvancedHumidityFragment newInstance() {
        AdvancedHumidityFragment fragment = new AdvancedHumidityFragment();
        Bundle args = new Bundle();
        fragment.g(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.activity_advanced_humidity, container, false);

        return rootView;
    }

    @Override
    public void a(Context activity) {
        super.a(activity);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(i());



    }

    @Override
    public void c() {
        super.c();
    }

    @Override
    public void s() {
        super.s();
        Context context = k();
        WeatherData weather = new WeatherData(context);

        // define chart size
        DisplayMetrics dm = new DisplayMetrics();
        k().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int ht=dm.heightPixels;
        int wt=dm.widthPixels;
        // Each chart gets 90% of screen width and 30% of height, with a 5% bottom margin; on
        // 1080x1920 that is 972x576 with a 96 px gap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (wt * 0.9), (int) (ht * 0.3));
        params.setMargins(0, 0, 0, (int) (ht * 0.05));

        ChartView chartDaily = (ChartView) r().findViewById(R.id.chart_adv_humidity_daily);
        ChartView chartStatistics = (ChartView) r().findViewById(R.id.chart_adv_humidity_statistics);
        // Both charts share this one params object, so a later change to it resizes both.
        chartDaily.setLayoutParams(params);
        chartStatistics.setLayoutParams(params);

        boolean isDataQualityOk;
        isDataQualityOk = chartDaily.setData(weather.getDailyHumidity());
        // When setData returns false, labels, grid, title and trend are not set and the chart is
        // not invalidated.
        if (isDataQualityOk) {
            chartDaily.setAxisLabels(context.getResources().getString(R.string.labelTime3h), context.getResources().getString(R.string.labelH));
            chartDaily.setGridVisible(true, true);
            chartDaily.setChartTitle(context.getResources().getString(R.string.labelDailyHumidity));
            chartDaily.setTrimLabelPrefix(true);
            chartDaily.setShowTrend(true);
            chartDaily.invalidate();
        }

        isDataQualityOk = chartStatistics.setData(weather.getHumidityStatistics());
        if (isDataQualityOk) {
            chartStatistics.setAxisLabels(context.getResources().getString(R.string.labelTimeDay), context.getResources().getString(R.string.labelH));
            chartStatistics.setGridVisible(true, true);
            chartStatistics.setChartTitle(context.getResources().getString(R.string.labelHumidityStatistics));
            chartStatistics.setShowTrend(true);
            chartStatistics.invalidate();
        }

        // Uses the analytics field assigned in a(Bundle); it is null until that runs.
        ContentSelectTracker.logSelectContent(analytics, "AdvancedHumidityPage", "Advanced Humidity Page", "page");

    }

    @Override
    public void t() {
        super.t();
    }
}

/*
 * Shows two wind charts, resized and refilled from a fresh WeatherData on every resume. Both
 * charts share one set of layout params: 90% of the screen width, 30% of its height, and a bottom
 * margin of 5% of the height. Each chart is labelled, titled and redrawn only when its setData
 * call returns true. A page-view event is logged to Firebase Analytics on every resume.
 */
package ru.welmenia.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.welmenia.widget.firebase.ContentSelectTracker;

/**
 * Advanced Wind Fragment
 */
public class AdvancedWindFragment extends Fragment{

    FirebaseAnalytics analytics;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragment = inflater.inflate(R.layout.activity_advanced_wind, container, false);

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
        analytics = FirebaseAnalytics.getInstance(this.getContext());

    }

    @Override
    public void onDetach(){
        //pass
        super.onDetach();
    }

    @Override
    public void onResume(){
        // super.onResume runs first here, before the views are read and resized.
        super.onResume();
        Context ctx = this.getActivity();
        WeatherData weatherData = new WeatherData(ctx);

        //get screen size
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // These are raw pixel dimensions, so chart sizes change with orientation. In 1080x1920
        // portrait each chart is 972x576 with a 96 px bottom margin.
        int h = metrics.heightPixels;
        int w = metrics.widthPixels;

        //resize charts
        LinearLayout.LayoutParams  layoutPar = new LinearLayout.LayoutParams((int)(w*0.9), (int)(h*0.3));
        layoutPar.setMargins(0, 0, 0, (int)(h*0.05));
        ChartView dailyChart = (ChartView) getView().findViewById(R.id.chart_adv_wind_daily);
        ChartView statisticsChart = (ChartView) getView().findViewById(R.id.chart_adv_wind_statistics);
        // One params object is shared by both charts, so they always have equal size and margin.
        dailyChart.setLayoutParams(layoutPar);
        statisticsChart.setLayoutParams(layoutPar);

        //check if chart have values
        boolean dailyGraphEnabled = dailyChart.setData(weatherData.getDailyWs());
        if (dailyGraphEnabled) {
            dailyChart.setAxisLabels(ctx.getResources().getString(R.string.labelTime3h), ctx.getResources().getString(R.string.labelWS));
            dailyChart.setGridVisible(true, true);
            dailyChart.setChartTitle(ctx.getResources().getString(R.string.labelDailyWind));
            // Only the daily chart trims its label prefix; the statistics chart leaves labels
            // whole.
            dailyChart.setTrimLabelPrefix(true);
            dailyChart.setShowTrend(true);
            dailyChart.invalidate();
        }
        //check if chart have values
        boolean statisticsEnabled = statisticsChart.setData(weatherData.getWsStatistics());
        if (statisticsEnabled) {
            statisticsChart.setAxisLabels(ctx.getResources().getString(R.string.labelTimeDay), ctx.getResources().getString(R.string.labelWS));
            statisticsChart.setGridVisible(true, true);
            statisticsChart.setChartTitle(ctx.getResources().getString(R.string.labelWindStatistics));
            statisticsChart.setShowTrend(true);
            statisticsChart.invalidate();
        }

        //FA data
        ContentSelectTracker.logSelectContent(analytics, "AdvancedWindPage", "Advanced Wind Page", "page");
    }

    @Override
    public void onPause(){
        //passed
        super.onPause();
    }

    //standard for fragment
    public static AdvancedWindFragment newInstance() {
        // The arguments bundle is empty, because the charts are filled from WeatherData on each
        // resume.
        AdvancedWindFragment fragment = new AdvancedWindFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


}

/*
 * Shows two humidity charts, a daily one and a statistics one, inside the layout inflated by
 * onCreateView. onCreate fetches the FirebaseAnalytics instance. Every onResume builds a fresh
 * WeatherData, sizes both charts from the screen metrics, fills and styles each chart whose
 * setData call returns true, and then logs a page view through ContentSelectTracker. Attach,
 * detach and pause only pass through to Fragment.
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

public class AdvancedHumidityFragment extends Fragment {
    FirebaseAnalytics analytics;

    /**
     * Attaches an empty argument Bundle; nothing in this class reads arguments back.
     */
    public static AdvancedHumidityFragment newInstance() {
        AdvancedHumidityFragment fragment = new AdvancedHumidityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.activity_advanced_humidity, container, false);

        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getContext() returns the host once onAttach has run, so the instance exists before
        // onResume passes it to the tracker.
        analytics = FirebaseAnalytics.getInstance(getContext());



    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getActivity();
        WeatherData weather = new WeatherData(context);

        // define chart size
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int ht=dm.heightPixels;
        int wt=dm.widthPixels;
        // On a 1080x1920 display each chart is 972 by 576 pixels with a 96-pixel bottom margin;
        // both charts share this one params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (wt * 0.9), (int) (ht * 0.3));
        params.setMargins(0, 0, 0, (int) (ht * 0.05));

        // getView() is the root returned by onCreateView, which the fragment lifecycle creates
        // before onResume runs.
        ChartView chartDaily = (ChartView) getView().findViewById(R.id.chart_adv_humidity_daily);
        ChartView chartStatistics = (ChartView) getView().findViewById(R.id.chart_adv_humidity_statistics);
        chartDaily.setLayoutParams(params);
        chartStatistics.setLayoutParams(params);

        boolean isDataQualityOk;
        // The boolean from setData gates the rest: when it is false, the chart gets no axis
        // labels, grid, title or trend and is not invalidated.
        isDataQualityOk = chartDaily.setData(weather.getDailyHumidity());
        if (isDataQualityOk) {
            chartDaily.setAxisLabels(context.getResources().getString(R.string.labelTime3h), context.getResources().getString(R.string.labelH));
            chartDaily.setGridVisible(true, true);
            chartDaily.setChartTitle(context.getResources().getString(R.string.labelDailyHumidity));
            // Only the daily chart trims label prefixes; the statistics chart below leaves that
            // setting as it is.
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

        // Uses the analytics field assigned in onCreate(Bundle); it is null until that runs.
        ContentSelectTracker.logSelectContent(analytics, "AdvancedHumidityPage", "Advanced Humidity Page", "page");

    }

    /**
     * No state is held to release here, since each onResume rebuilds the data and layout from
     * scratch.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}

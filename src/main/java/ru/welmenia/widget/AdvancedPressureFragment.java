/*
 * Shows daily and statistics pressure charts plus a barometric tendency scale with a marker
 * shifted along it. onCreate fetches the FirebaseAnalytics instance. Each onResume sizes the
 * charts, the tendency row, its text and its images from the screen metrics, stores scaleWidth,
 * and fills the charts whose setData returns true. Only after that does it call updateTendency,
 * which needs scaleWidth to place the marker. A page view is then logged through
 * ContentSelectTracker.
 */
package ru.welmenia.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.welmenia.widget.firebase.ContentSelectTracker;

public class AdvancedPressureFragment extends Fragment {
    FirebaseAnalytics analytics;
    /**
     * Zero until onResume() sets it from screen width; updateTendency reads it to place the marker.
     */
    int scaleWidth = 0;
    /**
     * Attaches an empty argument Bundle; nothing in this class reads arguments back.
     */
    public static AdvancedPressureFragment newInstance() {
        AdvancedPressureFragment fragment = new AdvancedPressureFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Writes the tendency text and moves the marker off the scale's start by a margin proportional
     * to the numeric tendency. A positive tendency gives a left margin and a negative one a right
     * margin, each capped at maxPadding.
     */
    private void updateTendency(Context context, String tendency) {
        TextView txtBarometricTendency = (TextView) getView().findViewById(R.id.txt_adv_pressure_tendency_val);
        ImageView imgBarometricTendency = (ImageView) getView().findViewById(R.id.img_adv_pressure_tendency_marker);
        txtBarometricTendency.setText(context.getResources().getString(R.string.labelBarometricTendency) + tendency + " (" + context.getResources().getString(R.string.BTdim) + ")");
        // Float.valueOf needs numeric text and throws NumberFormatException otherwise.
        // scaleWidth/11 is integer division, so with scaleWidth 648 the factor is 58: "1.5" gives
        // 87 and "-2" gives -116. While scaleWidth is still 0, the padding is 0.
        int padding = (int) ((Float.valueOf(tendency)) * (scaleWidth /11));

        // This is half the scale less a sixteenth of it: 648/2 - 648/16 = 324 - 40 = 284.
        int maxPadding = scaleWidth /2 - scaleWidth/16;
        Log.d("### width", String.valueOf(scaleWidth));
        Log.d("### padding", String.valueOf(padding));
        Log.d("### max padding", String.valueOf(maxPadding));

        LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // A positive value becomes a left margin capped at maxPadding, so 87 stays 87 and 400
        // becomes 284.
        if (padding>0) {
            padding = padding > maxPadding ? maxPadding : padding;
            image_params.setMargins(padding, 0, 0, 0);
            imgBarometricTendency.setLayoutParams(image_params);
        }
        // A negative value becomes a right margin. Below -maxPadding it is reset to +maxPadding,
        // so Math.abs yields a margin of 284 for both -400 and a clamp. Zero matches neither
        // branch, and the marker then keeps its previous layout params.
        if (padding<0) {
            padding = padding < -maxPadding ? maxPadding : padding;
            image_params.setMargins(0, 0, Math.abs(padding), 0);
            imgBarometricTendency.setLayoutParams(image_params);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.activity_advanced_pressure, container, false);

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
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (wt * 0.9), (int) (ht * 0.3));
        // The bottom margin here is only 1% of height, 19 pixels on a 1920-pixel screen; the
        // tendency row set up below carries a 5% margin of its own.
        params.setMargins(0, 0, 0, (int) (ht * 0.01));

        // getView() is the root returned by onCreateView, which the lifecycle creates before
        // onResume runs.
        ChartView chartDaily = (ChartView) getView().findViewById(R.id.chart_adv_pressure_daily);
        ChartView chartStatistics = (ChartView) getView().findViewById(R.id.chart_adv_pressure_statistics);
        LinearLayout la_btendency = (LinearLayout) getView().findViewById(R.id.la_adv_barometric_tendency);


        chartDaily.setLayoutParams(params);
        chartStatistics.setLayoutParams(params);

        // Barometric tendency layout
        LinearLayout.LayoutParams params_la_btendency = new LinearLayout.LayoutParams((int) (wt * 0.9), (int) (ht * 0.1));
        // The row is 90% of width by 10% of height, so on a 1080x1920 display it is 972 by 192
        // pixels with a 96-pixel bottom margin.
        params_la_btendency.setMargins(0, 0, 0, (int) (ht * 0.05));
        la_btendency.setLayoutParams(params_la_btendency);

        TextView txtBarometricTendency = (TextView) getView().findViewById(R.id.txt_adv_pressure_tendency_val);
        // The text size is in raw pixels at 1.8% of the display height, which is 34 px on a
        // 1920-pixel screen.
        txtBarometricTendency.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ht * 0.018));

        // set barometric tendency scale and marker sizes
        scaleWidth = (int) (wt * 0.6);
        ImageView imgBarometricTendencyScale = (ImageView) getView().findViewById(R.id.img_adv_pressure_tendency_scale);
        ImageView imgBarometricTendencyMarker = (ImageView) getView().findViewById(R.id.img_adv_pressure_tendency_marker);
        // scaleWidth was just set to 60% of the display width, 648 for 1080 pixels. The scale
        // image is capped at that width and the marker at a twenty-second of it, 29 pixels.
        imgBarometricTendencyScale.setMaxWidth(scaleWidth);
        imgBarometricTendencyMarker.setMaxWidth(scaleWidth /22);

        boolean isDataQualityOk;
        // Each chart is labelled, styled and invalidated only when its setData returns true.
        isDataQualityOk = chartDaily.setData(weather.getDailyPressure());
        if (isDataQualityOk) {
            chartDaily.setAxisLabels(context.getResources().getString(R.string.labelTime3h), context.getResources().getString(R.string.labelP));
            chartDaily.setGridVisible(true, true);
            chartDaily.setChartTitle(context.getResources().getString(R.string.labelDailyPressure));
            chartDaily.setTrimLabelPrefix(true);
            chartDaily.setShowTrend(true);
            chartDaily.invalidate();
        }

        isDataQualityOk = chartStatistics.setData(weather.getPressureStatistics());
        if (isDataQualityOk) {
            chartStatistics.setAxisLabels(context.getResources().getString(R.string.labelTimeDay), context.getResources().getString(R.string.labelP));
            chartStatistics.setGridVisible(true, true);
            chartStatistics.setChartTitle(context.getResources().getString(R.string.labelPressureStatistics));
            chartStatistics.setShowTrend(true);
            chartStatistics.invalidate();
        }

        // This call must come after the scaleWidth assignment above; the tendency string from
        // WeatherData is parsed as a float inside updateTendency.
        updateTendency(context, weather.getBarometricTendency());
        ContentSelectTracker.logSelectContent(analytics, "AdvancedPressurePage", "Advanced Pressure Page", "page");

    }

    /**
     * Nothing is released here, since onResume recomputes the sizes, the data and the marker
     * position every time.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}

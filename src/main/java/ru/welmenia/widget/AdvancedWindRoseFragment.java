/*
 * Shows a wind rose page for two periods. On each resume it reads the stored weather snapshot
 * through WeatherData and sizes the title, rose and legend views as fractions of the display, in
 * pixels. It then passes both periods' direction counts and the calm days to WindRoseView. Only
 * when that view accepts the data does it redraw the rose and write percentage labels into rows 1
 * and 2 of the legend grid; row 0 is only sized here. Analytics is created in onCreate and used in
 * onResume, so that lifecycle order matters, and the percent label ids must follow the name
 * pattern that updatePercentLabels looks up.
 */
package ru.welmenia.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import ru.welmenia.widget.firebase.ContentSelectTracker;

public class AdvancedWindRoseFragment extends android.support.v4.app.Fragment {
   
    /**
     * Assigned only in onCreate(Bundle). If onResume() runs before it, null reaches
     * ContentSelectTracker.logSelectContent.
     */
    FirebaseAnalytics analytics;

    /**
     * Passes an empty Bundle to setArguments. Nothing in this class reads arguments back.
     */
    public static AdvancedWindRoseFragment newInstance(){
        AdvancedWindRoseFragment fragment = new AdvancedWindRoseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates without attaching (third argument false) because the fragment manager adds the
     * returned view to container itself; onResume later reaches this view through getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_advanced_windrose, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getContext() returns the host attached in onAttach, which the fragment lifecycle runs
        // before onCreate.
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Sizes the page to the screen and fills in the wind rose data
    @Override
    public void onResume(){
        super.onResume();
        Context context = getActivity();
        // Built fresh on every resume, so the page reflects whatever snapshot was last saved to
        // shared preferences rather than one cached by the fragment.
        WeatherData weatherData = new WeatherData(context);

        // All sizes below are raw pixels taken from the display metrics and applied with
        // COMPLEX_UNIT_PX, so text scales with screen height and ignores density and the user's
        // font scale.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // The casts truncate: on a 1920-pixel-tall display the title is 38 px (38.4), percent
        // labels 34 px (34.56) and legend text 28 px (28.8).
        int titleTextSize = (int) (displayHeight * 0.02);
        int percentTextSize = (int) (displayHeight * 0.018);
        int legendTextSize = (int) (displayHeight * 0.015);
        // Integer division, so a 1080-pixel-wide display gives each percent label 83 px (1080 / 13
        // = 83.07).
        int percentWidth = displayWidth / 13;

        // For 1080 x 1920 this gives a 972 x 192 title area, a 756 x 756 rose and 96 px spacing;
        // the rose height copies its width, so it stays square whatever the screen's aspect ratio.
        int titleWidth = (int) (displayWidth * 0.9);
        int titleHeight = (int) (displayHeight * 0.1);
        int windroseWidth = (int) (displayWidth * 0.70);
        int windroseHeight = windroseWidth;
        int spacing = (int) (displayHeight * 0.05);


        // New params replace the inflated ones; the bottom margin of spacing separates the title
        // from the rose.
        LinearLayout.LayoutParams lpLaTitle = new LinearLayout.LayoutParams(titleWidth, titleHeight);
        lpLaTitle.setMargins(0, 0, 0, spacing);
        LinearLayout laTitle = (LinearLayout) getView().findViewById(R.id.la_adv_wind_title);
        laTitle.setLayoutParams(lpLaTitle);

        LinearLayout.LayoutParams lpWindrose = new LinearLayout.LayoutParams(windroseWidth, windroseHeight);
        lpWindrose.setMargins(0, 0, 0, spacing);
        WindRoseView windrose = (WindRoseView)getView().findViewById(R.id.img_adv2_windrose);
        windrose.setLayoutParams(lpWindrose);

        // The legend wraps its content and takes titleHeight (10% of display height, 192 px at
        // 1920) as its bottom margin, a larger gap than spacing.
        LinearLayout.LayoutParams lpLaLegend = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpLaLegend.setMargins(0, 0, 0, titleHeight);
        GridLayout grLegend = (GridLayout)getView().findViewById(R.id.la_adv_wind_legend);
        grLegend.setLayoutParams(lpLaLegend);


        // getView() returns the view inflated in onCreateView, which has already run by the time
        // onResume is called.
        TextView txtDataTitle = getView().findViewById(R.id.txt_adv_windrose_label1);
        txtDataTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        txtDataTitle.setTypeface(null, Typeface.BOLD);

        TextView txtDataTitle2 = getView().findViewById(R.id.txt_adv_windrose_label2);
        txtDataTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, legendTextSize);

        // Row 0 labels only get a text size and width here; nothing in this class sets their text.
        TextView txtDataPercent00 = getView().findViewById(R.id.txt_adv_wind_percent0_0);
        txtDataPercent00.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent00.setWidth(percentWidth);
        TextView txtDataPercent01 = getView().findViewById(R.id.txt_adv_wind_percent0_1);
        txtDataPercent01.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent01.setWidth(percentWidth);
        TextView txtDataPercent02 = getView().findViewById(R.id.txt_adv_wind_percent0_2);
        txtDataPercent02.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent02.setWidth(percentWidth);
        TextView txtDataPercent03 = getView().findViewById(R.id.txt_adv_wind_percent0_3);
        txtDataPercent03.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent03.setWidth(percentWidth);
        TextView txtDataPercent04 = getView().findViewById(R.id.txt_adv_wind_percent0_4);
        txtDataPercent04.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent04.setWidth(percentWidth);
        TextView txtDataPercent05 = getView().findViewById(R.id.txt_adv_wind_percent0_5);
        txtDataPercent05.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent05.setWidth(percentWidth);
        TextView txtDataPercent06 = getView().findViewById(R.id.txt_adv_wind_percent0_6);
        txtDataPercent06.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent06.setWidth(percentWidth);
        TextView txtDataPercent07 = getView().findViewById(R.id.txt_adv_wind_percent0_7);
        txtDataPercent07.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent07.setWidth(percentWidth);

        // Row 1 shows the last period; updatePercentLabels later writes its text after finding
        // these ids by name.
        TextView txtDataPercent10 = getView().findViewById(R.id.txt_adv_wind_percent1_0);
        txtDataPercent10.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent10.setWidth(percentWidth);
        TextView txtDataPercent11 = getView().findViewById(R.id.txt_adv_wind_percent1_1);
        txtDataPercent11.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent11.setWidth(percentWidth);
        TextView txtDataPercent12 = getView().findViewById(R.id.txt_adv_wind_percent1_2);
        txtDataPercent12.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent12.setWidth(percentWidth);
        TextView txtDataPercent13 = getView().findViewById(R.id.txt_adv_wind_percent1_3);
        txtDataPercent13.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent13.setWidth(percentWidth);
        TextView txtDataPercent14 = getView().findViewById(R.id.txt_adv_wind_percent1_4);
        txtDataPercent14.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent14.setWidth(percentWidth);
        TextView txtDataPercent15 = getView().findViewById(R.id.txt_adv_wind_percent1_5);
        txtDataPercent15.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent15.setWidth(percentWidth);
        TextView txtDataPercent16 = getView().findViewById(R.id.txt_adv_wind_percent1_6);
        txtDataPercent16.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent16.setWidth(percentWidth);
        TextView txtDataPercent17 = getView().findViewById(R.id.txt_adv_wind_percent1_7);
        txtDataPercent17.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent17.setWidth(percentWidth);

        // Row 2 shows the period before last and is filled the same way.
        TextView txtDataPercent20 = getView().findViewById(R.id.txt_adv_wind_percent2_0);
        txtDataPercent20.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent20.setWidth(percentWidth);
        TextView txtDataPercent21 = getView().findViewById(R.id.txt_adv_wind_percent2_1);
        txtDataPercent21.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent21.setWidth(percentWidth);
        TextView txtDataPercent22 = getView().findViewById(R.id.txt_adv_wind_percent2_2);
        txtDataPercent22.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent22.setWidth(percentWidth);
        TextView txtDataPercent23 = getView().findViewById(R.id.txt_adv_wind_percent2_3);
        txtDataPercent23.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent23.setWidth(percentWidth);
        TextView txtDataPercent24 = getView().findViewById(R.id.txt_adv_wind_percent2_4);
        txtDataPercent24.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent24.setWidth(percentWidth);
        TextView txtDataPercent25 = getView().findViewById(R.id.txt_adv_wind_percent2_5);
        txtDataPercent25.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent25.setWidth(percentWidth);
        TextView txtDataPercent26 = getView().findViewById(R.id.txt_adv_wind_percent2_6);
        txtDataPercent26.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent26.setWidth(percentWidth);
        TextView txtDataPercent27 = getView().findViewById(R.id.txt_adv_wind_percent2_7);
        txtDataPercent27.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        txtDataPercent27.setWidth(percentWidth);

        // Either list is null when its key is absent from the snapshot or when the snapshot failed
        // to load.
        ArrayList<Integer> windRoseLastPeriod = weatherData.getWindRoseLastPeriod();
        ArrayList<Integer> windRoseBeforeLastPeriod = weatherData.getWindRoseBeforeLastPeriod();
        // The boolean from setData gates both the redraw and the labels, so a rejected dataset
        // skips invalidate() and leaves the label text untouched. Calm days arrive as a string,
        // and Integer.valueOf throws NumberFormatException unless it is a plain decimal integer.
        if (windrose.setData(windRoseLastPeriod, windRoseBeforeLastPeriod, Integer.valueOf(weatherData.getCalmDays()))) {
            windrose.invalidate();
            updatePercentLabels(context, windRoseLastPeriod, windRoseBeforeLastPeriod);
        }

        // This is logged on every run of onResume(), not once per fragment.
        ContentSelectTracker.logSelectContent(analytics, "AdvancedWindRosePage", "Advanced Wind Rose Page", "page");
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }


    /**
     * Converts each period's direction counts into whole percentages of that period's total. The
     * sum is a double, so the division is floating-point: counts 2, 2, 4, 0, 0, 0, 0, 0 sum to 8
     * and become 25, 25, 50, 0, 0, 0, 0, 0. Because each share is rounded on its own, a row need
     * not total 100; three equal counts give 33 three times. A total of 0 gives NaN, which
     * Math.round turns into 0.
     */
    private void updatePercentLabels(Context context, ArrayList<Integer> windRoseLastPeriod, ArrayList<Integer> windRoseBeforeLastPeriod){
        double sum = 0;
        for (Integer val:windRoseLastPeriod) {
            sum += val;
        }
        // Only indices 0 to 7 are read, one per label in the row, and any further list entries are
        // ignored.
        for (int i=0; i<8; ++i) {
            // Resolves txt_adv_wind_percent1_0 to _7 by name at run time, so renaming those layout
            // ids breaks the lookup without a compile error; getIdentifier returns 0 for an
            // unknown name.
            int txtPercentId = context.getResources().getIdentifier("txt_adv_wind_percent1_"+String.valueOf(i), "id", context.getPackageName());
            // Searches the activity's whole view tree rather than getView(), and findViewById
            // returns the first view with that id.
            TextView view = (TextView)getActivity().findViewById(txtPercentId);
            // Math.round of a double returns a long, which String.valueOf prints without a decimal
            // point, followed by the R.string.percent suffix.
            view.setText(String.valueOf(Math.round((windRoseLastPeriod.get(i) / sum) * 100)) + context.getResources().getString(R.string.percent));
        }

        // Reset so that the second row's shares use only the total of the before-last period.
        sum = 0;
        for (Integer val:windRoseBeforeLastPeriod) {
            sum += val;
        }
        for (int i=0; i<8; ++i) {
            int txtPercentId = context.getResources().getIdentifier("txt_adv_wind_percent2_"+String.valueOf(i), "id", context.getPackageName());
            TextView view = (TextView)getActivity().findViewById(txtPercentId);
            view.setText(String.valueOf(Math.round((windRoseBeforeLastPeriod.get(i) / sum) * 100)) + context.getResources().getString(R.string.percent));
        }
    }

}

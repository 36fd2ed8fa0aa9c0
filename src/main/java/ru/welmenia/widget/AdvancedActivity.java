/*
 * Shows a swipeable screen of six fragment pages, with a dot strip linked to the pager. The screen
 * stays on while this window is visible. The inner adapter creates the fragment for each position
 * when the pager asks for one, and stores the latest one in the matching field of the outer
 * activity.
 */
package ru.welmenia.widget;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

/**
 * Управление экраном расширенной информации
 */
public class AdvancedActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * These fields are written only inside getItem, so each stays null until its page has been
     * created through the adapter.
     */
    private AdvancedTendencyFragment tendencyFragment;
    private AdvancedTemperatureFragment temperatureFragment;
    private AdvancedPressureFragment pressureFragment;
    private AdvancedHumidityFragment humidityFragment;
    private AdvancedWindFragment windFragment;
    private AdvancedWindRoseFragment windRoseFragment;
    private AdvancedPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced);

        // The adapter uses the support fragment manager, which keeps the created page fragments
        // attached to this activity.
        pagerAdapter = new AdvancedPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager)findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout)findViewById(R.id.tabDots);
        // With autoRefresh set to true, the tabs rebuild when the adapter changes. getPageTitle is
        // not overridden, so the tabs carry no text.
        tabLayout.setupWithViewPager(viewPager, true);

        // Keeps the display from sleeping for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Uses the same opaque near-white value that ChartView fills its point centres with.
        getWindow().findViewById(R.id.la_adv).setBackgroundColor(0xFFFAFAFA);

    }

    public class AdvancedPagerAdapter extends FragmentPagerAdapter {
        public AdvancedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // The position order sets the page order: tendency, temperature, pressure, humidity,
            // wind, then wind rose. Any position outside 0..5 falls back to the tendency page.
            switch (position) {
                case 0:
                    tendencyFragment = AdvancedTendencyFragment.newInstance();
                    return tendencyFragment;
                case 1:
                    temperatureFragment = AdvancedTemperatureFragment.newInstance();
                    return temperatureFragment;
                case 2:
                    pressureFragment = AdvancedPressureFragment.newInstance();
                    return pressureFragment;
                case 3:
                    humidityFragment = AdvancedHumidityFragment.newInstance();
                    return humidityFragment;
                case 4:
                    windFragment = AdvancedWindFragment.newInstance();
                    return windFragment;
                case 5:
                    windRoseFragment = AdvancedWindRoseFragment.newInstance();
                    return windRoseFragment;
                default:
                    tendencyFragment = AdvancedTendencyFragment.newInstance();
                    return tendencyFragment;
            }
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem. A larger count would show the default
            // tendency page again.
            return 6;
        }
    }
}

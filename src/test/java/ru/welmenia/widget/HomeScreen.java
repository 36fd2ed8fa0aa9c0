/*
 * Prints the visible text of a widget after a real fetch. The AsyncTask executor is replaced by a
 * PausedExecutorService, so the fetch runs only at runAll, after the widget's width option is set.
 * The main looper is then idled so the resulting redraw is applied before print walks the view
 * tree.
 */
package ru.welmenia.widget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The README's run command: a home screen that places one widget 250 dp wide, lets it fetch from
 * the stand-in weather server with the sample data and redraw, and prints what the widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    @Test
    public void run() throws Exception {
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        try (StandInServer server = new StandInServer(WidgetTest.SAMPLE)) {
            int id = launcher.createWidget(Widget.class, R.layout.activity_initial);
            Bundle size = new Bundle();
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
            AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()).updateAppWidgetOptions(id, size);
            // Runs the queued background fetch while the server is still up inside the try block.
            // Idling then applies the main-thread updates the fetch posted.
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder shown = new StringBuilder("The widget shows:");
            print(launcher.getViewFor(id), shown);
            System.out.println(shown);
        }
    }

    private static void print(View view, StringBuilder shown) {
        // A hidden or gone view is skipped together with all its children, so only what the widget
        // shows is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are appended depth-first in child order, each on its own indented line.
        if (view instanceof TextView) {
            shown.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}

/*
 * Settings screen with a background checkbox, a content colour picker and a notification switch.
 * On each start it fills these controls from SettingsStore and attaches listeners. Every change
 * saves all three values together and asks the widget to refresh. The switch also subscribes to or
 * unsubscribes from a Firebase Messaging topic. Leaving the screen requests one more refresh.
 */
package ru.welmenia.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.c_2;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

/**
 * Управление окном настроек
 */
public class ConfigActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart rather than onCreate, so the controls reload their stored values every
        // time the screen becomes visible.
        bindSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Refreshes again when the screen goes away, even if nothing changed.
        WidgetUtils.requestRefresh(getApplicationContext());
    }

    private void bindSettings() {
        Context context = getApplicationContext();
        CheckBox checkBoxBackground = (CheckBox) findViewById(R.id.chbBackground);
        ColorPickerView colorPicker = (ColorPickerView) findViewById(R.id.cpContentColor);
        Switch switchNotification = (Switch) findViewById(R.id.swNotification);

        // присоединяем сохраненные значения
        checkBoxBackground.setChecked((boolean) SettingsStore.loadSettings(context).get("BACKGROUND"));
        colorPicker.b((int)SettingsStore.loadSettings(context).get("CONTENT_COLOR"), true);
        switchNotification.setChecked((boolean) SettingsStore.loadSettings(context).get("NOTIFICATION"));

        checkBoxBackground.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSettings();
            }
        });

        // The selected colour passed in is not used: saveSettings reads the current colour from
        // the picker again.
        colorPicker.a(new c_2() {
            public void a(int selectedColor) {
                saveSettings();
            }
        });

        switchNotification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saving comes before the topic change, so the stored flag is updated even if the
                // topic call fails to finish.
                saveSettings();
                updateNotificationTopic();

            }
        });
    }

    private void saveSettings() {
        Context context = getApplicationContext();
        CheckBox checkBoxBackground = (CheckBox) findViewById(R.id.chbBackground);
        ColorPickerView colorPicker = (ColorPickerView) findViewById(R.id.cpContentColor);
        Switch switchNotification = (Switch) findViewById(R.id.swNotification);
        // Starts from the stored settings, so the ones without a control here are saved as they are.
        HashMap<String,Object> settings = SettingsStore.loadSettings(context);
        // Keys and value types must match the casts in bindSettings.
        settings.put("BACKGROUND", checkBoxBackground.isChecked());// checkbox - boolean
        settings.put("CONTENT_COLOR", colorPicker.getSelectedColor());// color
        settings.put("NOTIFICATION", switchNotification.isChecked());// opt - boolean

        SettingsStore.saveSettings(context, settings);

        // Each single change refreshes the widget straight away, not only when the screen stops.
        WidgetUtils.requestRefresh(context);
    }

    private void updateNotificationTopic() {
        Switch switchNotification = (Switch) findViewById(R.id.swNotification);
        // Reads the switch at the time of the call. On means subscribed to the "dynamics" topic,
        // off means unsubscribed.
        if (switchNotification.isChecked()) {
            FirebaseMessaging.getInstance().subscribeToTopic("dynamics");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dynamics");
        }
    }
}

/*
 * Fetches the widget's JSON data over HTTPS on a background thread, then schedules the next
 * update. loadData returns early without a network, builds a query of device, screen and app
 * details, downloads and parses the response, and passes it to WeatherData with a timestamp only
 * when every required key is present. Its boolean result reaches finish on the main thread, which
 * sets the alarm to 15 or 1 minutes and requests a refresh. The context field is shared state that
 * loadData sets before isNetworkAvailable, buildQueryParams and finish read it.
 */
package ru.welmenia.widget;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class WidgetDataTask extends AsyncTask<Context, Void, Boolean> {

    /**
     * Holds the first Context passed to execute; it stays null until loadData runs, so every
     * helper that reads it depends on that assignment coming first.
     */
    Context context;

    protected Boolean doInBackground(final Context... params) {
        // Runs on the worker thread; the returned value is handed to onPostExecute on the main
        // thread.
        return loadData(params);
    }

    protected Boolean loadData(final Context... params) {

        // Only the first argument is used; calling with no Context throws
        // ArrayIndexOutOfBoundsException here.
        this.context = params[0];

        // With no active network no request is made, and false makes finish retry in one minute.
        if (!isNetworkAvailable()) {

            return false;
        }

        Log.d("### GetData-PRC", "START");

        // A null result stands for a failed connection, a read error, an empty body or text that
        // is not a JSON object alike.
        JSONObject dataJson = fetchWidgetJson(this.context);

        if (dataJson != null) {

            Log.d("### GetData-PRC", "JSON-OK");

            // A single absent key rejects the whole response, so WeatherData is not built and the
            // timestamp is not updated.
            if (!hasRequiredFields(dataJson)) {

                return false;
            }

            WeatherData weather = new WeatherData(this.context, dataJson);

            // The time is in milliseconds since the epoch and is recorded only for a response that
            // passed the key check.
            weather.setUpdateTimestamp(context, new Date().getTime());

        } else {

            Log.d("### GetData-PRC", "JSON-!OK");

            return false;
        }

        return true;
    }

    protected void onPreExecute(){

        super.onPreExecute();
    }

    protected void onPostExecute(final Boolean success) {

        finish(success);
    }

    /**
     * Schedules the next update, in 15 minutes after a complete answer, else in 1 minute. The
     * refresh is requested on both success and failure.
     */
    protected void finish(final Boolean success){

        if (success) {
            Log.d("### getNewData", "GOOD");
            new Widget().scheduleUpdateAlarm(this.context, 15); // 15мин
        } else {
            Log.d("### getNewData", "BAD");
            new Widget().scheduleUpdateAlarm(this.context, 1); // 1мин
        }
        WidgetUtils.requestRefresh(this.context);

        Log.d("### ASYNC", "End");

        super.onPostExecute(success);
    }

    /**
     * Returns null on every failure rather than throwing, so loadData only has to check for null.
     */
    private JSONObject fetchWidgetJson(Context context) {
        StringBuilder stringBuilder = new StringBuilder();

        HttpsURLConnection urlConnection;
        try {
            String queryParams = buildQueryParams();
            Log.d("### extra info:", queryParams);

            // The base address can be replaced through the widget.api.url system property; since
            // the parameter string starts with "&", the URL becomes base +
            // "?widgetnow&dev_id=...&notification=0".
            URL url = new URL(System.getProperty("widget.api.url", "https://widget.example/api/widget/v1/") + "?widgetnow" + queryParams);
            urlConnection = (HttpsURLConnection) url.openConnection();
        } catch (IOException ex) {
            return null;
        }

        try {

            // getInputStream throws for error status codes such as 404 or 500, so those responses
            // land in the catch below and yield null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
            try {
                // Lines are rejoined with the platform separator; the JSON parser treats it as
                // whitespace, so the parsed result does not depend on it.
                String lineSeparator = System.getProperty("line.separator");
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append(lineSeparator);
                }
            } finally {
                reader.close();
            }
        } catch (Exception ex) {
            return null;
        } finally {
            // Disconnect runs in finally, so the connection is released after a read failure too;
            // the inner finally closes the reader first.
            urlConnection.disconnect();
        }

        if (stringBuilder.length() == 0) {
            return null;
        }

        try {
            // The body must be a JSON object at top level; an array or plain text throws
            // JSONException and gives null.
            return new JSONObject(stringBuilder.toString());
        } catch (JSONException ex) {
            return null;
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        // A network that is still connecting counts as available, so the request itself may still
        // fail and take the one-minute retry path.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Only checks that each key exists; values are not type-checked, and a key holding JSON null
     * still counts as present.
     */
    private static boolean hasRequiredFields(JSONObject dataJson) {
        return dataJson.has("now_date") &&
                dataJson.has("now_time") &&
                dataJson.has("now_t") &&
                dataJson.has("now_p") &&
                dataJson.has("now_h") &&
                dataJson.has("now_wd") &&
                dataJson.has("now_ws") &&
                dataJson.has("now_condition") &&
                dataJson.has("now_tdiff") &&
                dataJson.has("now_ttrend") &&
                dataJson.has("now_pdiff") &&
                dataJson.has("now_ptrend") &&
                dataJson.has("now_hdiff") &&
                dataJson.has("now_htrend") &&
                dataJson.has("now_wsdiff") &&
                dataJson.has("now_wstrend") &&
                dataJson.has("now_tsense") &&
                dataJson.has("today_sunrise") &&
                dataJson.has("today_sunset") &&
                dataJson.has("today_longitude") &&
                dataJson.has("today_longitude_diff") &&
                dataJson.has("forecast_source") &&
                dataJson.has("forecast_accuracy") &&
                dataJson.has("forecast1_day_part") &&
                dataJson.has("forecast1_t") &&
                dataJson.has("forecast1_p") &&
                dataJson.has("forecast1_h") &&
                dataJson.has("forecast1_wd") &&
                dataJson.has("forecast1_ws") &&
                dataJson.has("forecast1_condition") &&
                dataJson.has("forecast2_day_part") &&
                dataJson.has("forecast2_t") &&
                dataJson.has("forecast2_p") &&
                dataJson.has("forecast2_h") &&
                dataJson.has("forecast2_wd") &&
                dataJson.has("forecast2_ws") &&
                dataJson.has("forecast2_condition") &&
                dataJson.has("forecast3_day_part") &&
                dataJson.has("forecast3_t") &&
                dataJson.has("forecast3_p") &&
                dataJson.has("forecast3_h") &&
                dataJson.has("forecast3_wd") &&
                dataJson.has("forecast3_ws") &&
                dataJson.has("forecast3_condition") &&
                dataJson.has("barometric_tendency") &&
                dataJson.has("wind_rose_last_period") &&
                dataJson.has("wind_rose_before_last_period") &&
                dataJson.has("calm_days") &&
                dataJson.has("daily_temperature") &&
                dataJson.has("daily_pressure") &&
                dataJson.has("daily_humidity") &&
                dataJson.has("daily_ws") &&
                dataJson.has("temperature_statistics") &&
                dataJson.has("pressure_statistics") &&
                dataJson.has("humidity_statistics") &&
                dataJson.has("ws_statistics");
    }

    // Device, OS, screen and app details appended to the request URL
    private String buildQueryParams() {

        // Each value is gathered in its own try block, so a failure leaves just that value empty
        // and the rest are still sent.
        String dev_id = "";
        try {

            dev_id = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch(Exception ex) {

            Log.d("###", "cannot get dev_id");
        }

        String device_manufacturer = "";
        String device_model = "";
        try {

            // UTF-8 URL encoding turns spaces into "+" and escapes "&" and "=", so these names do
            // not split the query.
            device_manufacturer = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
            device_model = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch(Exception ex) {

            Log.d("###", "cannot get device info");
        }

        String release_ver = "";
        String release_name = "";
        String api_ver = "";
        try {

            release_ver = String.valueOf(Build.VERSION.RELEASE);
            // Looks up the VERSION_CODES field whose value equals SDK_INT. If this throws,
            // api_ver also stays empty because it is assigned afterwards, while release_ver is
            // already set.
            for (java.lang.reflect.Field field : Build.VERSION_CODES.class.getFields()) {
                // If several fields share the value, the last one read wins; if none matches,
                // release_name stays empty.
                if (field.getInt(null) == Build.VERSION.SDK_INT) release_name = field.getName();
            }
            api_ver = String.valueOf(Build.VERSION.SDK_INT);
        } catch(Exception ex) {

            Log.d("###", "cannot get os info");
        }

        String screen_resolution = "";
        String screen_inches = "";
        try {

            Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            // getRealSize gives the full display size in pixels, including areas taken by system
            // bars.
            display.getRealSize(size);

            screen_resolution = String.valueOf(size.x) + "x" + String.valueOf(size.y);

            // The diagonal in pixels comes from Pythagoras: for 1080x1920, sqrt(1166400 + 3686400)
            // is about 2202.9.
            double x = Math.pow(size.x, 2);
            double y = Math.pow(size.y, 2);
            double screenInches = Math.sqrt(x + y);

            // Divided by densityDpi and rounded to two places: 2202.9 / 480 = 4.589, times 100
            // rounds to 459, giving "4.59".
            screen_inches = String.valueOf(Math.round((screenInches / (this.context.getResources().getDisplayMetrics().densityDpi) * 100.0))/100.0);
        } catch(Exception ex) {

            Log.d("###", "cannot get screen info");
        }

        String density_dpi = "";
        String density_mult = "";
        try {

            density_dpi = String.valueOf(this.context.getResources().getDisplayMetrics().densityDpi);
            // density is the scale factor relative to 160 dpi, so 480 dpi gives "3.0".
            density_mult = String.valueOf(this.context.getResources().getDisplayMetrics().density);
        } catch(Exception ex) {

            Log.d("###", "cannot get display density");
        }

        String app_version_code = "";
        try {

            app_version_code = String.valueOf(this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode);
        } catch(Exception ex) {

            Log.d("###", "cannot get app version code");
        }

        // Stays "0" when the flag is false, and also when loadSettings returns null, since
        // settings.get then throws and the catch keeps the default.
        String notification = "0";
        try {
            HashMap<String, Object> settings = SettingsStore.loadSettings(this.context);
            if((Boolean) settings.get("NOTIFICATION")) notification = "1";
        } catch(Exception ex) {

            Log.d("###", "cannot get notification using");
        }

        // Produces "&dev_id=...&device_manufacturer=...&notification=1", with the device names
        // URL-encoded and the other values inserted as they are.
        return "&dev_id=" + dev_id +
                "&device_manufacturer=" + device_manufacturer +
                "&device_model=" + device_model +
                "&release_ver=" + release_ver +
                "&release_name=" + release_name +
                "&api_ver=" + api_ver +
                "&screen_resolution=" + screen_resolution +
                "&screen_inches=" + screen_inches +
                "&density_dpi=" + density_dpi +
                "&density_mult=" + density_mult +
                "&app_version_code=" + app_version_code +
                "&notification="+ notification;
    }
}

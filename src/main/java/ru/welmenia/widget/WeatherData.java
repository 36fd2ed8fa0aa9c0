/*
 * Wraps one weather snapshot stored as JSON text in the private shared preferences file DATA under
 * the key JSON. The one-argument constructor loads and parses that text once, and every getter
 * reads from the parsed object, so a new instance is needed to see data saved later. The
 * two-argument constructor only writes a snapshot. Scalar getters return the stored value as a
 * string, or a string-resource default when the key is missing, while list and map getters return
 * null on any failure. A separate UPDATE_TIMESTAMP entry in the same file records when data was
 * last refreshed, and loadDrawable resolves drawables by name with a fallback.
 */
package ru.welmenia.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WeatherData {
    /**
     * Parsed snapshot; loadJson leaves it null when no text is stored or the text does not parse,
     * and the two-argument constructor does not assign it.
     */
    JSONObject json;
    /**
     * Used for the fallback strings and set only by the one-argument constructor.
     */
    private Context context;

    public WeatherData(Context context) {
        this.context = context;
        json = loadJson(context);
    }

    /**
     * Overwrites the stored snapshot with json.toString(); instances created afterwards with the
     * one-argument constructor read the new text.
     */
    public WeatherData(Context context, JSONObject json){
        saveJson(context, json);
    }

    /**
     * Looks up a drawable by resource name. getIdentifier returns 0 for an unknown name, which
     * switches the lookup to condition_dummy. Any exception during lookup or decoding yields null,
     * and decodeResource can also return null when it cannot decode.
     */
    public static Bitmap loadDrawable(Context context, String uri) {
        try {
            int imageResource = context.getResources().getIdentifier(uri, "drawable", context.getPackageName());
            Resources res;
            if (imageResource != 0) {
                res = context.getResources();
            }
            else
            {
                imageResource = context.getResources().getIdentifier("condition_dummy", "drawable", context.getPackageName());
                res = context.getResources();
            }
            return BitmapFactory.decodeResource(res, imageResource);
        } catch (Exception e) {
            return null;
        }
    }

    private void saveJson(Context context, JSONObject json)
    {
        // Uses the same file and key that loadJson reads; the whole snapshot is replaced, not
        // merged.
        SharedPreferences sharedPrefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("JSON", json.toString());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following loadJson already sees the new text.
        editor.apply();
    }

    private JSONObject loadJson(Context context)
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // A missing key gives null here. Both null and malformed text end in the catch below,
        // which returns null rather than an empty object.
        String settingsString = sharedPrefs.getString("JSON", null);
        JSONObject json = null;
        try {
            json = new JSONObject(settingsString);
        } catch (Exception e) {
            return null;
        }
        return json;
    }

    public long getUpdateTimestamp(Context context)
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // With no stored value the default is epoch 0, so data that was never refreshed looks
        // extremely old to any caller that compares it with the current time.
        return sharedPrefs.getLong("UPDATE_TIMESTAMP", (new Date(0)).getTime());
    }

    /**
     * Takes milliseconds since the epoch, the same unit that getUpdateTimestamp returns and that
     * Date.getTime() produces in getFadeAlpha.
     */
    public void setUpdateTimestamp(Context context, long timestamp)
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong("UPDATE_TIMESTAMP", timestamp);
        editor.apply();
    }

    /**
     * getString turns numbers and booleans into text, so a stored numeric 3 comes back as "3". A
     * missing key raises JSONException, which switches to the resource default; the getters below
     * follow the same pattern, each with its own key and default.
     */
    public String getNowT()
    {
        try {
            return json.getString("now_t");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultT);
        }
    }

    public String getNowP()
    {
        try {
            return json.getString("now_p");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultP);
        }
    }

    public String getNowH()
    {
        try {
            return json.getString("now_h");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultH);
        }
    }

    public String getNowWd()
    {
        try {
            return json.getString("now_wd");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultWD);
        }
    }
    public String getNowWs()
    {
        try {
            return json.getString("now_ws");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultWS);
        }
    }

    public String getNowTDiff()
    {
        try {
            return json.getString("now_tdiff");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultParameterDelta);
        }
    }

    public String getNowTTrend()
    {
        try {
            return json.getString("now_ttrend");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultParamaterDirection);
        }
    }

    /**
     * Falls back to defaultT, the same default that getNowT uses.
     */
    public String getNowTSense()
    {
        try {
            return json.getString("now_tsense");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultT);
        }
    }


    public String getNowPDiff()
    {
        try {
            return json.getString("now_pdiff");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultParameterDelta);
        }
    }

    public String getNowPTrend()
    {
        try {
            return json.getString("now_ptrend");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultParamaterDirection);
        }
    }


    public String getNowHDiff()
    {
        try {
            return json.getString("now_hdiff");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultParameterDelta);
        }
    }

    public String getNowHTrend()
    {
        try {
            return json.getString("now_htrend");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultParamaterDirection);
        }
    }

    public String getNowWsDiff()
    {
        try {
            return json.getString("now_wsdiff");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultParameterDelta);
        }
    }

    public String getNowWsTrend()
    {
        try {
            return json.getString("now_wstrend");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultParamaterDirection);
        }
    }

    public String getNowCondition()
    {
        try {
            return json.getString("now_condition");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultConditionIcon);
        }
    }


    /**
     * Builds the key from the slot number, so item 2 reads forecast2_t; a byte keeps item within
     * -128..127, and a slot without a key returns defaultT.
     */
    public String getForecastT(byte item)
    {
        try {
            return json.getString("forecast"+String.valueOf(item)+"_t");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultT);
        }
    }

    public String getForecastP(byte item)
    {
        try {
            return json.getString("forecast"+String.valueOf(item)+"_p");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultP);
        }
    }

    public String getForecastH(byte item)
    {
        try {
            return json.getString("forecast"+String.valueOf(item)+"_h");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultH);
        }
    }

    public String getForecastWd(byte item)
    {
        try {
            return json.getString("forecast"+String.valueOf(item)+"_wd");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultWD);
        }
    }

    public String getForecastWs(byte item)
    {
        try {
            return json.getString("forecast"+String.valueOf(item)+"_ws");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultWS);
        }
    }

    public String getForecastCondition(byte item)
    {
        try {
            return json.getString("forecast"+String.valueOf(item)+"_condition");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultConditionIcon);
        }
    }

    /**
     * The key ends in _day_part, so item 1 reads forecast1_day_part.
     */
    public String getForecastDayPart(byte item)
    {
        try {
            return json.getString("forecast"+String.valueOf(item)+"_day_part");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultForecastDayPart);
        }
    }

    public String getTodaySunrise()
    {
        try {
            return json.getString("today_sunrise");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultSunTime);
        }
    }

    public String getTodaySunset()
    {
        try {
            return json.getString("today_sunset");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultSunTime);
        }
    }

    /**
     * Falls back to defaultSunTime, the same default that sunrise and sunset use.
     */
    public String getTodayLongitude()
    {
        try {
            return json.getString("today_longitude");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultSunTime);
        }
    }

    /**
     * Uses defaultSunTimeDelta rather than defaultParameterDelta, which the now_* differences use.
     */
    public String getTodayLongitudeDiff()
    {
        try {
            return json.getString("today_longitude_diff");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultSunTimeDelta);
        }
    }


    public String getForecastSource()
    {
        try {
            return json.getString("forecast_source");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultForecastSource);
        }
    }

    public String getForecastAccuracy()
    {
        try {
            return json.getString("forecast_accuracy");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultForecastAccuracy);
        }
    }

    public String getBarometricTendency()
    {
        try {
            return json.getString("barometric_tendency");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultBarometricTendencyVal);
        }
    }

    /**
     * Copies wind_rose_last_period into a list of counts. optInt turns "7" into 7 and anything
     * non-numeric into 0, so [3, "x", 5] becomes [3, 0, 5]. A missing key, a value that is not an
     * array or a null snapshot lands in the catch and returns null rather than an empty list.
     */
    public ArrayList<Integer> getWindRoseLastPeriod()
    {
        ArrayList<Integer> res = new ArrayList<Integer>();
        JSONArray jsonArray = null;
        try {
            jsonArray = json.getJSONArray("wind_rose_last_period");
            if (jsonArray != null) {
                for (int i=0;i< jsonArray.length();i++){
                    res.add(jsonArray.optInt(i));
                }
            }
            return res;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Same conversion as getWindRoseLastPeriod, here for wind_rose_before_last_period; the
     * fragment divides each period by its own total, so the two lists need not have the same sum.
     */
    public ArrayList<Integer> getWindRoseBeforeLastPeriod()
    {
        ArrayList<Integer> res = new ArrayList<Integer>();
        JSONArray jsonArray = null;
        try {
            jsonArray = json.getJSONArray("wind_rose_before_last_period");
            if (jsonArray != null) {
                for (int i=0;i< jsonArray.length();i++){
                    res.add(jsonArray.optInt(i));
                }
            }
            return res;
        }
        catch (Exception e)
        {
            return null;
        }
    }



    /**
     * Returned as text; AdvancedWindRoseFragment parses it with Integer.valueOf, so both the
     * stored value and defaultCalmDays must be plain integers for that page.
     */
    public String getCalmDays()
    {
        try {
            return json.getString("calm_days");
        }
        catch (JSONException e)
        {
            return context.getString(R.string.defaultCalmDays);
        }
    }

    /**
     * Builds an ordered map from the temperature_statistics object, with keys in the order that
     * keys() yields them. Each value goes through getString and then Integer.valueOf, so 12 and
     * "12" both become 12. A value such as 12.5 throws, and the whole method returns null rather
     * than a partial map.
     */
    public LinkedHashMap<String, Integer> getTemperatureStatistics()
    {
        LinkedHashMap<String, Integer> res = new LinkedHashMap<String, Integer>();
        JSONObject jsonObject = null;
        try {
            jsonObject = json.getJSONObject("temperature_statistics");
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                res.put(key, Integer.valueOf(jsonObject.getString(key)));
            }
            return res;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Same parsing for daily_temperature; a single non-integer value makes the whole result null.
     */
    public LinkedHashMap<String, Integer> getDailyTemperature()
    {
        LinkedHashMap<String, Integer> res = new LinkedHashMap<String, Integer>();
        JSONObject jsonObject = null;
        try {
            jsonObject = json.getJSONObject("daily_temperature");
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                res.put(key, Integer.valueOf(jsonObject.getString(key)));
            }
            return res;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public LinkedHashMap<String, Integer> getWsStatistics()
    {
        LinkedHashMap<String, Integer> res = new LinkedHashMap<String, Integer>();
        JSONObject jsonObject = null;
        try {
            jsonObject = json.getJSONObject("ws_statistics");
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                res.put(key, Integer.valueOf(jsonObject.getString(key)));
            }
            return res;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * daily_pressure values must be whole numbers as well; a decimal such as 1013.2 makes this
     * method return null.
     */
    public LinkedHashMap<String, Integer> getDailyPressure()
    {
        LinkedHashMap<String, Integer> res = new LinkedHashMap<String, Integer>();
        JSONObject jsonObject = null;
        try {
            jsonObject = json.getJSONObject("daily_pressure");
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                res.put(key, Integer.valueOf(jsonObject.getString(key)));
            }
            return res;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public LinkedHashMap<String, Integer> getHumidityStatistics()
    {
        LinkedHashMap<String, Integer> res = new LinkedHashMap<String, Integer>();
        JSONObject jsonObject = null;
        try {
            jsonObject = json.getJSONObject("humidity_statistics");
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                res.put(key, Integer.valueOf(jsonObject.getString(key)));
            }
            return res;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public LinkedHashMap<String, Integer> getDailyHumidity()
    {
        LinkedHashMap<String, Integer> res = new LinkedHashMap<String, Integer>();
        JSONObject jsonObject = null;
        try {
            jsonObject = json.getJSONObject("daily_humidity");
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                res.put(key, Integer.valueOf(jsonObject.getString(key)));
            }
            return res;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Returns null, not an empty map, when pressure_statistics is missing, so callers must check
     * the result before iterating.
     */
    public LinkedHashMap<String, Integer> getPressureStatistics()
    {
        LinkedHashMap<String, Integer> res = new LinkedHashMap<String, Integer>();
        JSONObject jsonObject = null;
        try {
            jsonObject = json.getJSONObject("pressure_statistics");
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                res.put(key, Integer.valueOf(jsonObject.getString(key)));
            }
            return res;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * An empty daily_ws object yields an empty map, which differs from the null returned when the
     * key is absent.
     */
    public LinkedHashMap<String, Integer> getDailyWs()
    {
        LinkedHashMap<String, Integer> res = new LinkedHashMap<String, Integer>();
        JSONObject jsonObject = null;
        try {
            jsonObject = json.getJSONObject("daily_ws");
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                res.put(key, Integer.valueOf(jsonObject.getString(key)));
            }
            return res;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}

/*
 * Wraps the SDK's SharedPreferences with typed getters and setters and passes changes on per key.
 * The constructor registers the store as a change listener on those preferences. As a result, any
 * write to a watched key calls that key's listeners with the raw stored value, whether it is made
 * through this class or through another writer of the same file. JSON values are parsed on each
 * read, and unreadable JSON reads as absent.
 */
package com.ralrelix.internal.persistance;

import android.content.SharedPreferences;

import com.ralrelix.internal.protocol.Configuration;
import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.internal.protocol.UserLocationGeofenceMode;
import com.ralrelix.internal.util.JsonBeans;
import com.ralrelix.protocol.LocationRequestPriority;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's settings and state, kept in SharedPreferences. Any write of a watched key, by this
 * class or by another part of the SDK, is passed to the listeners of that key.
 */
public class PersistentStore implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * 15 minutes, that is 900000 ms.
     */
    public static final long DEFAULT_FLP_UPDATE_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15);
    public static final LocationRequestPriority DEFAULT_LOCATION_REQUEST_PRIORITY = LocationRequestPriority.BALANCED_POWER_ACCURACY;

    private static final String REGISTRATION_PROPERTIES = "Registration_Properties";
    private static final String PUSH_PROPERTIES = "Push_Properties";
    private static final String COMMUNICATE_ENABLED = "Communicate_Enabled";
    private static final String TIMEZONE_REQUEST_TIMES = "Timezone_Request_Times";
    private static final String SERVER_TIME_ZONE_ID = "Server_Time_Zone_Id";
    private static final String PLACE_GEOFENCING_ENABLED = "Place_Geofencing_Enabled";
    private static final String USER_LOCATION_GEOFENCE_MODE = "User_Location_Geofence_Mode";
    private static final String CONFIGURATION = "Configuration";
    private static final String REGIONS_RESERVED_FOR_APP = "Regions_Reserved_For_App";

    private final SharedPreferences prefs;
    /**
     * CopyOnWriteArrayList lets onSharedPreferenceChanged iterate a key's listeners while
     * addListener adds to them.
     */
    private final Map<String, List<PropertyChangeListener>> listeners = new ConcurrentHashMap<>();

    public PersistentStore(SharedPreferences prefs) {
        this.prefs = prefs;
        // SharedPreferences keeps its change listeners weakly, so this store must stay referenced
        // elsewhere to keep receiving changes.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * For example, valueOrDefault(null, 900000) gives 900000, and valueOrDefault(60000L, 900000)
     * gives 60000.
     */
    public static long valueOrDefault(Long value, long defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * One listener can watch several keys. Adding the same listener twice for a key makes it
     * called twice on each change.
     */
    public final void addListener(PropertyChangeListener listener, String... keys) {
        for (String key : keys) {
            listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key, as Android sends when the preferences are cleared, reaches no listener.
        List<PropertyChangeListener> keyListeners = key == null ? null : listeners.get(key);
        if (keyListeners != null) {
            // Read through getAll, so the value keeps the type it was stored with; a removed key
            // gives null.
            Object value = sharedPreferences.getAll().get(key);
            for (PropertyChangeListener listener : keyListeners) {
                listener.onPropertyChanged(key, value);
            }
        }
    }

    /**
     * Any stored Registration_Properties string counts as registered, whatever its content.
     */
    public final boolean isRegistered() {
        return prefs.getString(REGISTRATION_PROPERTIES, null) != null;
    }

    public final boolean isCommunicateEnabled() {
        return prefs.getBoolean(COMMUNICATE_ENABLED, false);
    }

    public final PushProperties getPushProperties() {
        JSONObject json = readJson(PUSH_PROPERTIES);
        // Gives null both when the key is missing and when its JSON cannot be parsed.
        return json == null ? null : JsonBeans.fromJson(json, PushProperties.class);
    }

    public final void setPushProperties(PushProperties properties) {
        prefs.edit().putString(PUSH_PROPERTIES, JsonBeans.toJson(properties).toString()).apply();
    }

    public final boolean isPushEnabled() {
        PushProperties properties = getPushProperties();
        // Boolean.TRUE.equals makes a null enabled flag count as disabled.
        return properties != null && Boolean.TRUE.equals(properties.getEnabled());
    }

    public final List<Long> getTimezoneRequestTimes() {
        List<Long> times = new ArrayList<>();
        try {
            // For example, a stored "[1000,2000]" gives [1000, 2000], a missing key parses "[]" to
            // an empty list, and unreadable text also gives an empty list.
            JSONArray array = new JSONArray(prefs.getString(TIMEZONE_REQUEST_TIMES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                times.add(array.getLong(i));
            }
        } catch (JSONException e) {
            // unreadable times count as none
        }
        return times;
    }

    public final void setTimezoneRequestTimes(List<Long> times) {
        // Replaces the whole list; callers pass every time they want kept.
        prefs.edit().putString(TIMEZONE_REQUEST_TIMES, new JSONArray(times).toString()).apply();
    }

    public final String getServerTimeZoneId() {
        return prefs.getString(SERVER_TIME_ZONE_ID, null);
    }

    public final boolean isPlaceGeofencingEnabled() {
        return prefs.getBoolean(PLACE_GEOFENCING_ENABLED, false);
    }

    public final UserLocationGeofenceMode getUserLocationGeofenceMode() {
        // A missing key gives OFF; a stored name that is no constant makes valueOf throw
        // IllegalArgumentException.
        return UserLocationGeofenceMode.valueOf(prefs.getString(USER_LOCATION_GEOFENCE_MODE, UserLocationGeofenceMode.OFF.name()));
    }

    public final Configuration getConfiguration() {
        // A new Configuration on each call: only keys present in the stored JSON are set, and the
        // rest keep the values a new Configuration starts with.
        Configuration configuration = new Configuration();
        JSONObject json = readJson(CONFIGURATION);
        if (json != null) {
            if (json.has("androidFlpUpdateIntervalMillis")) {
                configuration.setAndroidFlpUpdateIntervalMillis(json.optLong("androidFlpUpdateIntervalMillis"));
            }
            if (json.has("androidLocationRequestPriority")) {
                // A priority name that is no LocationRequestPriority constant throws
                // IllegalArgumentException.
                configuration.setAndroidLocationRequestPriority(LocationRequestPriority.valueOf(json.optString("androidLocationRequestPriority")));
            }
        }
        return configuration;
    }

    public final int getRegionsReservedForApp() {
        // 0 when the key was never written.
        return prefs.getInt(REGIONS_RESERVED_FOR_APP, 0);
    }

    /**
     * Returns null for a missing key and for text that is not a JSON object.
     */
    private JSONObject readJson(String key) {
        String text = prefs.getString(key, null);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}

/*
 * Stores a code and a phone number in the app's default shared preferences under the keys "code"
 * and "phone". Both getters return null until saveCredentials has run. saveCredentials writes both
 * values in one commit, which blocks until they are saved.
 */
package com.zallerel.easycontrol.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesUtils {

    public static String getCode(Activity context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sp.getString("code", null);
    }

    public static String getPhone(Activity context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sp.getString("phone", null);
    }

    public static void saveCredentials(Activity context, String code, String phoneNumber) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("code", code);
        editor.putString("phone", phoneNumber);
        editor.commit();
    }
}

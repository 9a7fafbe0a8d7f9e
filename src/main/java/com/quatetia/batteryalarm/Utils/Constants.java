/*
 * Holds shared string constants: a Firebase console URL, a registration endpoint URL, a preference
 * store name, and two key names.
 */
package com.quatetia.batteryalarm.Utils;

public class Constants {

    public static final String FIREBASE_APP = "https://console.firebase.google.com/project/YOUR_FIREBASE_PROJECT_ID";

    public static final String REGISTER_URL = "http://registration.example/register.php";
    public static final String SHARED_PREF = "notificationapp";
    public static final String REGISTERED = "registered";
    public static final String UNIQUE_ID = "uniqueid";
}

/*
 * Gson parses the update server's JSON into this class from the raw text stored under
 * "update_info". A ver_code of 0 or a missing data block means there is no update, and toString
 * prints the three fields or reports that data is null.
 */
package com.ellera.readingroutine;

/**
 * The update server's answer: whether to send the user on to another app.
 */
public class UpdateInfo {
    public Data data;

    public static class Data {
        public int ver_code;
        public String app_name; // package of the app to open or install
        public String app_url;  // link to its apk
    }

    @Override
    public String toString() {
        if (data == null) {
            return "UpdateInfo{data=null}";
        }
        return "UpdateInfo{ver_code=" + data.ver_code + ", app_name=" + data.app_name
                + ", app_url=" + data.app_url + "}";
    }
}

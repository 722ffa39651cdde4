/*
 * Holds the six string fields of an update record, read from one JSON object by
 * getDataFromJSONObject, with a plain getter and setter for each field.
 */
package com.fenmevik.baseproject.datamodel;

import org.json.JSONObject;

public class AppUpdateItem {

    String status;
    String version;
    String name;
    String newfeature;
    String nextcheck;
    String url;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNewfeature() {
        return newfeature;
    }

    public void setNewfeature(String newfeature) {
        this.newfeature = newfeature;
    }

    public String getNextcheck() {
        return nextcheck;
    }

    public void setNextcheck(String nextcheck) {
        this.nextcheck = nextcheck;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Builds a new item from jsonObj and copies each key of the same name through optString. A
     * missing key gives an empty string, so every field of the result is non-null and no
     * JSONException can be thrown here. jsonObj itself must not be null, because it is
     * dereferenced right away.
     */
    public static AppUpdateItem getDataFromJSONObject(JSONObject jsonObj) {
        AppUpdateItem t = new AppUpdateItem();

        t.setStatus(jsonObj.optString("status"));
        t.setVersion(jsonObj.optString("version"));
        t.setName(jsonObj.optString("name"));
        t.setNewfeature(jsonObj.optString("newfeature"));
        t.setNextcheck(jsonObj.optString("nextcheck"));
        t.setUrl(jsonObj.optString("url"));

        return t;
    }
}

/*
 * Holds one entry parsed from a JSON object with keys wap_id, wap_type and wap_url;
 * DigitalNsperListBean builds one per element of its data array.
 */
package com.dalridor.APIBean;

import org.json.JSONObject;

public class DigitalNsper {
    int wap_id;
    String wap_type;
    String wap_url;
    String ID = "wap_id";
    String TYPE = "wap_type";
    String URL = "wap_url";

    public DigitalNsper() {
    }

    public DigitalNsper(JSONObject jsonObject) {
        fromJson(jsonObject);
    }

    public int getWap_id() {
        return wap_id;
    }

    public void setWap_id(int wap_id) {
        this.wap_id = wap_id;
    }

    public String getWap_type() {
        return wap_type;
    }

    public void setWap_type(String wap_type) {
        this.wap_type = wap_type;
    }

    public String getWap_url() {
        return wap_url;
    }

    public void setWap_url(String wap_url) {
        this.wap_url = wap_url;
    }

    /**
     * Reads the three keys in order and swallows any exception. A missing wap_type therefore
     * leaves wap_type and wap_url null while wap_id is already set.
     */
    void fromJson(JSONObject jsonObject) {
        if (!(jsonObject == null || jsonObject.equals(""))) {
            try {
                setWap_id(jsonObject.getInt(ID));
                setWap_type(jsonObject.getString(TYPE));
                setWap_url(jsonObject.getString(URL));
            } catch (Exception e) {
            }
        }
    }
}

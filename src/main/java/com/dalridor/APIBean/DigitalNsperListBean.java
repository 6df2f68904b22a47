/*
 * Parses a response into a list of DigitalNsper entries plus its status and message, keeping the
 * raw JSON as cacheDatas. Unlike the Universal-based beans, it reads the status key directly from
 * the object.
 */
package com.dalridor.APIBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DigitalNsperListBean {
    ArrayList<DigitalNsper> digitalNspers = new ArrayList<DigitalNsper>();
    int status;
    String message;
    String data;
    String DATA = "data";
    String MESSAGE = "message";
    String STATUS = "status";
    String cacheDatas;

    public DigitalNsperListBean() {
    }

    public DigitalNsperListBean(JSONObject jsonObject) {
        fromJson(jsonObject);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public ArrayList<DigitalNsper> getDigitalNspers() {
        return digitalNspers;
    }

    public void setDigitalNspers(ArrayList<DigitalNsper> digitalNspers) {
        this.digitalNspers = digitalNspers;
    }

    public String getCacheDatas() {
        return cacheDatas;
    }

    public void setCacheDatas(String cacheDatas) {
        this.cacheDatas = cacheDatas;
    }

    /**
     * cacheDatas is stored before the status check, so it is filled even when status is 0. With
     * status 0, status stays at its default 0, message stays null and no entries are read. Any
     * exception, such as a missing message or data key, is dropped silently, and entries added so
     * far remain.
     */
    void fromJson(JSONObject jsonObject) {
        try {
            if (!(jsonObject == null || jsonObject.equals(""))) {
                cacheDatas = jsonObject.toString();
                if (jsonObject.getInt(STATUS) != 0) {
                    setStatus(jsonObject.getInt(STATUS));
                    setMessage(jsonObject.getString(MESSAGE));
                    JSONArray ja = jsonObject.getJSONArray(DATA);
                    for (int i = 0; i < ja.length(); i++) {
                        digitalNspers.add(new DigitalNsper(ja.getJSONObject(i)));
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}

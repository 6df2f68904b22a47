/*
 * Holds one service entry parsed from a JSON object; LifeSerListBean builds one per element of its
 * data array. id and enable are read as ints, the other five keys as strings.
 */
package com.dalridor.APIBean;

import org.json.JSONObject;

public class LifeSer {
    int id;
    String name;
    String title;
    /**
     * Filled from the key serviceurl.
     */
    String serviecUrl;
    String littleImg;
    int enable;
    String addTime;
    String ID = "id";
    String NAME = "name";
    String TITLE = "title";
    String SERVICEURL = "serviceurl";
    String LITTLEIMG = "littleimg";
    String ENABLE = "enable";
    String ADDTIME = "addtime";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getServiecUrl() {
        return serviecUrl;
    }

    public void setServiecUrl(String serviecUrl) {
        this.serviecUrl = serviecUrl;
    }

    public String getLittleImg() {
        return littleImg;
    }

    public void setLittleImg(String littleImg) {
        this.littleImg = littleImg;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public LifeSer() {
    }

    public LifeSer(JSONObject jsonObject) {
        fromJson(jsonObject);
    }

    /**
     * Sets fields in key order id, name, title, serviceurl, littleimg, enable, addtime. Any
     * exception is swallowed, so a failure on one key keeps the fields before it and leaves the
     * rest at 0 or null. For example, a missing littleimg leaves littleImg, enable and addTime
     * unset.
     */
    void fromJson(JSONObject jsonObject) {
        if (!(jsonObject == null || jsonObject.equals(""))) {
            try {
                setId(jsonObject.getInt(ID));
                setName(jsonObject.getString(NAME));
                setTitle(jsonObject.getString(TITLE));
                setServiecUrl(jsonObject.getString(SERVICEURL));
                setLittleImg(jsonObject.getString(LITTLEIMG));
                setEnable(jsonObject.getInt(ENABLE));
                setAddTime(jsonObject.getString(ADDTIME));
            } catch (Exception e) {
            }
        }
    }
}

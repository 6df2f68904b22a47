/*
 * Parses a response into a list of LifeSer entries, with a Universal for its status and the raw
 * JSON kept as cacheDatas.
 */
package com.dalridor.APIBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeSerListBean {
    ArrayList<LifeSer> lifeSers = new ArrayList<LifeSer>();
    Universal universal;
    String SER_DATA = "data";
    String cacheDatas;
    /**
     * Optional count key; a value of 0 makes fromJson skip the data array.
     */
    String SUM="sumlifeservice";
    public LifeSerListBean() {
    }

    public LifeSerListBean(JSONObject jsonObject) {
        fromJson(jsonObject);
    }

    public ArrayList<LifeSer> getLifeSers() {
        return lifeSers;
    }

    public void setLifeSers(ArrayList<LifeSer> lifeSers) {
        this.lifeSers = lifeSers;
    }

    public Universal getUniversal() {
        return universal;
    }

    public void setUniversal(Universal universal) {
        this.universal = universal;
    }

    public String getCacheDatas() {
        return cacheDatas;
    }

    public void setCacheDatas(String cacheDatas) {
        this.cacheDatas = cacheDatas;
    }

    /**
     * cacheDatas is set before the status check. With a non-zero status, a response with status 1
     * and sumlifeservice 0 returns with an empty list even if data is absent. Without the
     * sumlifeservice key the data array is required. Exceptions are swallowed, and entries added
     * so far remain.
     */
    void fromJson(JSONObject jsonObject) {
        try {
            if (!(jsonObject == null || jsonObject.equals(""))) {
                setUniversal(new Universal(jsonObject));
                cacheDatas = jsonObject.toString();
                if (getUniversal().getStatus() != 0) {
                	if(jsonObject.has(SUM)) {
                    	int sum=jsonObject.getInt(SUM);
                    	if(sum==0)
                    		return;
                    }
                    JSONArray ja = jsonObject.getJSONArray(SER_DATA);
                    for (int i = 0; i < ja.length(); i++) {
                        lifeSers.add(new LifeSer(ja.getJSONObject(i)));
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}

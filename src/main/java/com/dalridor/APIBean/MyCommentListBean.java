/*
 * Turns a JSON response into a list of MyComment entries and keeps the raw response text for
 * caching. The data array is read only when the Universal built from the response reports a
 * non-zero status.
 */
package com.dalridor.APIBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentListBean {
    private final String DATA = "data";
    private ArrayList<MyComment> commentList;
    private String cacheDatas;
    private Universal universal;

    public MyCommentListBean() {
        commentList = new ArrayList<MyComment>();
    }

    public MyCommentListBean(JSONObject jsonObject) {
        commentList = new ArrayList<MyComment>();
        fromJson(jsonObject);
    }

    public String getCacheDatas() {
        return cacheDatas;
    }

    public void setCacheDatas(String cacheDatas) {
        this.cacheDatas = cacheDatas;
    }

    public Universal getUniversal() {
        return universal;
    }

    public void setUniversal(Universal universal) {
        this.universal = universal;
    }

    /**
     * Appends to the existing list, so repeated calls accumulate entries. cacheDatas is set after
     * the status check, so status 0 leaves it null along with an empty list. A JSONException
     * partway keeps the entries added so far.
     */
    public void fromJson(JSONObject json) {
        if (json != null) {
            try {
                setUniversal(new Universal(json));
                if (getUniversal().getStatus() != 0) {
                    setCacheDatas(json.toString());
                    JSONArray array = json.getJSONArray(DATA);
                    for (int i = 0; i < array.length(); i++) {
                        commentList.add(new MyComment(array.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<MyComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(ArrayList<MyComment> commentList) {
        this.commentList = commentList;
    }
}

/*
 * Turns a JSON response into a list of Comment objects and keeps the raw response text for
 * caching. The constructor taking a JSONObject creates the empty list before calling fromJson,
 * which relies on that list existing. The Universal built from the same response decides whether
 * the data array is read at all.
 */
package com.dalridor.APIBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListBean {
    private final String DATA = "data";
    private ArrayList<Comment> commentList;
    private String cacheDatas;
    private Universal universal;

    public CommentListBean() {
        commentList = new ArrayList<Comment>();
    }

    public CommentListBean(JSONObject jsonObject) {
        commentList = new ArrayList<Comment>();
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
     * Appends rather than replaces, so calling it twice on one bean doubles the list. With status
     * 0 the list stays empty and cacheDatas stays null. A JSONException partway keeps the comments
     * added so far.
     */
    public void fromJson(JSONObject json) {
        if (json != null) {
            try {
                setUniversal(new Universal(json));
                if (getUniversal().getStatus() != 0) {
                    setCacheDatas(json.toString());
                    JSONArray array = json.getJSONArray(DATA);
                    for (int i = 0; i < array.length(); i++) {
                        commentList.add(new Comment(array.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(ArrayList<Comment> commentList) {
        this.commentList = commentList;
    }

}

/*
 * Holds one comment entry parsed from a JSON object, combining p_-prefixed fields, n_-prefixed
 * fields and a sumcomment count. MyCommentListBean builds one per element of its data array.
 */
package com.dalridor.APIBean;

import org.json.JSONException;
import org.json.JSONObject;

public class MyComment {
    private int pId;
    private int nId;
    private String pStatus;
    private String nMessage;
    private String nContent;
    private String dateline;
    private int sumcomment;
    private final String P_ID = "p_id";
    private final String N_ID = "n_id";
    private final String N_MESSAGE = "n_message";
    private final String P_DATELINE = "p_dateline";
    private final String P_STATUS = "p_status";
    private final String N_TITLE = "n_title";
    private final String N_CONTENT = "n_content";
    private final String N_SUMCOMMENT = "sumcomment";
    /**
     * Filled only when the n_title key is present; stays null otherwise.
     */
    private String nTitle;

    public MyComment() {
    }

    public MyComment(JSONObject json) {
        fromJson(json);
    }

    public int getSumcomment() {
        return sumcomment;
    }

    public void setSumcomment(int sumcomment) {
        this.sumcomment = sumcomment;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public String getpStatus() {
        return pStatus;
    }

    public void setpStatus(String pStatus) {
        this.pStatus = pStatus;
    }

    public String getnMessage() {
        return nMessage;
    }

    public void setnMessage(String nMessage) {
        this.nMessage = nMessage;
    }

    public String getnTitle() {
        return nTitle;
    }

    public void setnTitle(String nTitle) {
        this.nTitle = nTitle;
    }

    public String getnContent() {
        return nContent;
    }

    public void setnContent(String nContent) {
        this.nContent = nContent;
    }

    /**
     * Returns the key name p_id, not the parsed value; getpId returns the value.
     */
    public String getP_ID() {
        return P_ID;
    }

    public int getnId() {
        return nId;
    }

    public void setnId(int nId) {
        this.nId = nId;
    }

    /**
     * p_id, n_id, p_dateline, p_status, n_message and sumcomment are required and read in that
     * order. A missing one throws, prints the stack trace and leaves it and every later field
     * unset, including title and content. n_title and n_content are optional and checked with has,
     * so their absence leaves nTitle or nContent null without an error. For example, a response
     * lacking sumcomment has the first five fields set, sumcomment 0, and nTitle and nContent
     * null.
     */
    public void fromJson(JSONObject json) {
        if (json != null) {
            try {
                setpId(json.getInt(P_ID));
                setnId(json.getInt(N_ID));
                setDateline(json.getString(P_DATELINE));
                setpStatus(json.getString(P_STATUS));
                setnMessage(json.getString(N_MESSAGE));
                setSumcomment(json.getInt(N_SUMCOMMENT));
                if (json.has(N_TITLE)) {
                    setnTitle(json.getString(N_TITLE));
                }
                if (json.has(N_CONTENT)) {
                    setnContent(json.getString(N_CONTENT));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}

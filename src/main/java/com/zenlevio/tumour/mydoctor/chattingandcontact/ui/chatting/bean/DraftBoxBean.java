/*
 * Holds one chat draft in memory: recipient, VoIP account, text, state and doctor id, each set and
 * read through plain accessors. buildContentValues turns the five fields into a database row, so
 * the bean is filled first and converted last.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.bean;

import android.content.ContentValues;

public class DraftBoxBean {
    private String mRecipients;
    private String voipAccount;
    private String content;
    private String state;
    private String doctorid;

    public String getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getmRecipients() {
        return mRecipients;
    }

    public void setmRecipients(String mRecipients) {
        this.mRecipients = mRecipients;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Each key is the literal field name, so it must match the table's column names; a null field
     * is stored as a null entry rather than skipped.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("mRecipients", mRecipients);
        values.put("voipAccount", voipAccount);
        values.put("content", content);
        values.put("state", state);
        values.put("doctorid", doctorid);

        return values;
    }
}

package com.evlevan.common.objects;

import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in streaming-service user, read from the JSON user description the app keeps in its
 * preferences. status 0 is a free (unpaid) account.
 */
public class DeezerUserBean {

    private static final String TAG = DeezerUserBean.class.getSimpleName();

    public long id;
    public String name;
    public String picture;
    public int status;
    public String inscriptionDate;

    /**
     * Fills this bean from the JSON text and returns it. Empty or unreadable text leaves the
     * defaults (no user, free account).
     */
    public DeezerUserBean stringToBean(String json) {
        if (TextUtils.isEmpty(json)) {
            return this;
        }
        try {
            JSONObject object = new JSONObject(json);
            id = object.optLong("id", id);
            name = object.optString("name", name);
            picture = object.optString("picture", picture);
            status = object.optInt("status", status);
            inscriptionDate = object.optString("inscription_date", inscriptionDate);
        } catch (JSONException e) {
            NLog.e(TAG, "cannot read user info: " + e);
        }
        return this;
    }

    @Override
    public String toString() {
        return "DeezerUserBean{id=" + id + ", name=" + name + ", status=" + status
                + ", inscriptionDate=" + inscriptionDate + "}";
    }
}

/*
 * Fetches a notice configuration as JSON from a fixed endpoint and turns it into a GlobalNotice.
 * Callers get the single shared instance through getInstance, then call checkForNotice with a
 * callback. The result comes back asynchronously: onNoticeChecked on success, or onError with a
 * short message if the request or the parsing fails.
 */
package com.ralnetro.online.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ralnetro.online.model.GlobalNotice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GlobalNoticeManager - Fetches the global notice configuration
 */
public class GlobalNoticeManager {
    private static final String TAG = "GlobalNoticeManager";
    private static final String NOTICE_API_URL = "https://api-v1.notice-host.example/backend/notice_config.json";
    
    private static GlobalNoticeManager instance;
    private RequestQueue requestQueue;

    private GlobalNoticeManager(Context context) {
        // Keeps only the application context, so this process-long singleton does not hold on to
        // the Activity or other context the first caller passed in.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one request queue;
     * on later calls the context argument is ignored.
     */
    public static synchronized GlobalNoticeManager getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalNoticeManager(context);
        }
        return instance;
    }

    public interface NoticeCheckCallback {
        void onNoticeChecked(GlobalNotice notice);
        void onError(String error);
    }

    /**
     * Fetches global notice configuration from remote JSON
     */
    public void checkForNotice(NoticeCheckCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(
            Request.Method.GET,
            NOTICE_API_URL,
            null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        GlobalNotice notice = new GlobalNotice();
                        // getBoolean and getString throw JSONException when a key is missing, so
                        // if any one of the four fields is absent the caller gets onError instead
                        // of a partly filled notice.
                        notice.setActive(response.getBoolean("active"));
                        notice.setMessage(response.getString("message"));
                        notice.setGifUrl(response.getString("gif_url"));
                        notice.setContactLink(response.getString("contact_link"));
                        
                        callback.onNoticeChecked(notice);
                    } catch (JSONException e) {
                        Log.e(TAG, "Error parsing notice data", e);
                        callback.onError("Failed to parse notice data");
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error fetching notice", error);
                    callback.onError("Failed to fetch notice: " + error.getMessage());
                }
            }
        );
        
        // Skips Volley's response cache, so each check goes to the server instead of returning an
        // earlier notice.
        request.setShouldCache(false);
        // Enqueuing starts the request in the background; checkForNotice returns before either
        // callback runs.
        requestQueue.add(request);
    }
}

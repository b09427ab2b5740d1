/*
 * Sends one push notification per call by posting a JSON message to the FCM send endpoint with
 * Volley. setupNotifications builds an object with "to", a "notification" holding title and body,
 * and a "data" holding user and eventID, then queues a POST whose Authorization header carries
 * Constants.serverKey. A single RequestQueue is created lazily from the running activity on the
 * first call and reused afterwards. The request completes asynchronously, and both success and
 * failure are only logged.
 */
package com.solmero.wing.Classes;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solmero.wing.Constants;
import com.solmero.wing.GlobalFuncs.GetActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseEventFunctions {

    /**
     * Shared by all calls; null until the first setupNotifications.
     */
    private static RequestQueue requestQueue;

    public static void setupNotifications(String deviceToken, String title, String body, String id) {
        JSONObject notiMessage = new JSONObject();
        // A failed put is logged and building continues, so the message may go out with fields
        // missing.
        try {
            notiMessage.put("title", title);
            notiMessage.put("body", body);
        } catch (JSONException exp) {
            Log.e("JSON", "Error importing JSON");
        }

        JSONObject dataMessagePayload = new JSONObject();
        try {
            dataMessagePayload.put("user", "test_id");
            dataMessagePayload.put("eventID", id);
        } catch (JSONException e) {
            Log.e("JSON", e.toString());
        }
        //PUTTING ALL TOGETHER
        final JSONObject toSend = new JSONObject();
        try {
            // "to" addresses the message to a single device registration token.
            toSend.put("to", deviceToken);
            toSend.put("notification", notiMessage);
            toSend.put("data", dataMessagePayload);
        } catch (JSONException e) {
            Log.e("JSON", e.toString());
        }

//SENDING WITH VOLLEY
        final String requestBody = toSend.toString();
        // Created once from the running activity; later calls reuse the same queue.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(GetActivity.getRunningActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://fcm.googleapis.com/fcm/send",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Volley", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", error.toString());
                    }
                }) {
            // sending header, needed verification from server
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the Authorization header is added here; the content type comes from
                // getBodyContentType.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", Constants.serverKey);
                return params;
            }

            // sending data
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The JSON text is sent as UTF-8 bytes, matching the charset declared in
                    // getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported encoding of the request body when sending");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The response body is discarded and replaced by the HTTP status code as text, so
                // onResponse logs for example "200"; a null response yields an empty string.
                String responseString = "";
                if (response != null) {
                    responseString = String.valueOf(response.statusCode);
                }
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        requestQueue.add(stringRequest);
    }
}

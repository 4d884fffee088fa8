package com.privinex.sdk.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.privinex.sdk.callback.CompletedOffersCallback;
import com.privinex.sdk.rest.callback.ApiCallback;
import com.privinex.sdk.rest.callback.OffersCallback;
import com.privinex.sdk.rest.model.Data;
import com.privinex.sdk.rest.model.Offer;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.rest.model.UserProfile;
import com.privinex.sdk.rest.request.SupportRequest;
import com.privinex.sdk.rest.response.ADProfileResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Client of the offer-wall API. Its base URL is the setting offerwall.url. Every answer comes on
 * the main thread; a request that got no answer fails with status 0.
 */
public class ApiClient {

    /** Version of the user's market-research profile: a path segment of the survey and profile requests. */
    public static String PROFILE_VERSION = "4";
    public static String PUBLISHER_ID;
    /** The adwall's id. */
    public static String APP_ID;
    /** The publisher's id of the user (sub id 1). */
    public static String USER_ID;
    /** Set when the wall runs inside a Unity game; the offer requests then say platform=unity. */
    public static boolean IS_UNITY;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static ApiClient instance;
    private static final UserProfile profile = new UserProfile();

    private final OkHttpClient httpClient = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * @return the user's market-research answers, filled by the question screens and sent by
     * uploadProfile
     */
    public static UserProfile getProfile() {
        return profile;
    }

    /**
     * The publisher's profile: onSuccess gets an ADProfileResponse.
     */
    public void getADProfile(String publisherId, String appId, final ApiCallback callback) {
        HttpUrl url = wallUrl(publisherId, appId, "profile.json").build();
        send(new Request.Builder().url(url).build(), new Reply() {
            @Override
            public void onAnswer(int statusCode, String body) {
                if (statusCode == 200) {
                    ADProfileResponse response = parse(body, ADProfileResponse.class);
                    if (response != null) {
                        callback.onSuccess(statusCode, response);
                        return;
                    }
                }
                callback.onFailure(statusCode, body);
            }
        });
    }

    /**
     * The user's surveys: onSuccess gets a List of Data holding Survey items, or status 404 and
     * null when the user has no market-research profile yet. extraParams go along as query
     * parameters.
     */
    public void getSurveys(Context context, String publisherId, String appId, String userId,
                           Map<String, String> extraParams, final ApiCallback callback) {
        HttpUrl.Builder url = url().addPathSegment("v1").addPathSegment("publisher")
                .addPathSegment(segment(publisherId)).addPathSegment("user-profile")
                .addPathSegment(segment(PROFILE_VERSION)).addPathSegment(segment(appId))
                .addPathSegment(segment(userId)).addPathSegment("surveys.json");
        addParams(url, extraParams);
        send(new Request.Builder().url(url.build()).build(), new Reply() {
            @Override
            public void onAnswer(int statusCode, String body) {
                if (statusCode == 404) {
                    callback.onSuccess(statusCode, null);
                    return;
                }
                if (statusCode == 200) {
                    List<Survey> surveys = parse(body, new TypeToken<ArrayList<Survey>>() {}.getType());
                    if (surveys != null) {
                        callback.onSuccess(statusCode, new ArrayList<Data>(surveys));
                        return;
                    }
                }
                callback.onFailure(statusCode, body);
            }
        });
    }

    /**
     * A page of offers from the given offset: onSuccess gets a List of Offer and its size, or
     * status 204 when there are no more offers. params (sort_by, category_id, featured_only ...)
     * go along as query parameters.
     */
    public void getOffers(Context context, String publisherId, String appId, String userId, String offset,
                          Map<String, String> params, final OffersCallback callback) {
        HttpUrl.Builder url = wallUrl(publisherId, appId, "offers.json")
                .addQueryParameter("sub_id1", userId)
                .addQueryParameter("offset", offset)
                .addQueryParameter("platform", IS_UNITY ? "unity" : "android");
        addParams(url, params);
        send(new Request.Builder().url(url.build()).build(), new Reply() {
            @Override
            public void onAnswer(int statusCode, String body) {
                if (statusCode == 204) {
                    callback.onSuccess(statusCode, new ArrayList<Offer>(), 0);
                    return;
                }
                if (statusCode == 200) {
                    List<Offer> offers = parse(body, new TypeToken<ArrayList<Offer>>() {}.getType());
                    if (offers != null) {
                        callback.onSuccess(statusCode, offers, offers.size());
                        return;
                    }
                }
                callback.onFailure(statusCode, body);
            }
        });
    }

    /**
     * The user's history: onSuccess gets a List of Transaction, completed and open ones.
     */
    public void getTransactions(String publisherId, String appId, String userId, final ApiCallback callback) {
        HttpUrl url = wallUrl(publisherId, appId, "transactions.json")
                .addQueryParameter("sub_id1", userId).build();
        send(new Request.Builder().url(url).build(), new Reply() {
            @Override
            public void onAnswer(int statusCode, String body) {
                if (statusCode == 200) {
                    List<Transaction> transactions = parse(body, new TypeToken<ArrayList<Transaction>>() {}.getType());
                    if (transactions != null) {
                        callback.onSuccess(statusCode, transactions);
                        return;
                    }
                }
                callback.onFailure(statusCode, body);
            }
        });
    }

    /**
     * Sends a support ticket; the server answers 201 when it took it.
     */
    public void sendSupportRequest(SupportRequest request, String publisherId, String appId, String userId,
                                   final ApiCallback callback) {
        HttpUrl url = wallUrl(publisherId, appId, "support.json")
                .addQueryParameter("sub_id1", userId).build();
        Request httpRequest = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, gson.toJson(request))).build();
        send(httpRequest, successOn2xx(callback));
    }

    /**
     * The offers the user completed since the last call, each reported once: onSuccess gets a
     * list of maps of currency count and currency name.
     */
    public void getCompletedOffers(String publisherId, String appId, String userId,
                                   final CompletedOffersCallback callback) {
        HttpUrl url = wallUrl(publisherId, appId, "completed-offers.json")
                .addQueryParameter("sub_id1", userId).build();
        send(new Request.Builder().url(url).build(), new Reply() {
            @Override
            public void onAnswer(int statusCode, String body) {
                if (statusCode == 200) {
                    ArrayList<Map<String, String>> completed =
                            parse(body, new TypeToken<ArrayList<Map<String, String>>>() {}.getType());
                    if (completed != null) {
                        callback.onSuccess(completed);
                        return;
                    }
                }
                callback.onFailure(body);
            }
        });
    }

    /**
     * Uploads the user's market-research profile (getProfile()'s answers and the extra
     * parameters); after it the user's surveys are served.
     */
    public void uploadProfile(String publisherId, String appId, String userId, Map<String, String> extraParams,
                              final ApiCallback callback) {
        HttpUrl url = url().addPathSegment("v1").addPathSegment("publisher")
                .addPathSegment(segment(publisherId)).addPathSegment("user-profile")
                .addPathSegment(segment(PROFILE_VERSION)).addPathSegment(segment(appId))
                .addPathSegment(segment(userId)).addPathSegment("profile.json").build();
        Map<String, Object> body = new HashMap<>();
        if (extraParams != null) {
            body.putAll(extraParams);
        }
        body.put("pretax_income", profile.preTaxIndex);
        body.put("primary_occupation", profile.occupationIndex);
        Request httpRequest = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, gson.toJson(body))).build();
        send(httpRequest, successOn2xx(callback));
    }

    private Reply successOn2xx(final ApiCallback callback) {
        return new Reply() {
            @Override
            public void onAnswer(int statusCode, String body) {
                if (statusCode >= 200 && statusCode < 300) {
                    callback.onSuccess(statusCode, body);
                } else {
                    callback.onFailure(statusCode, body);
                }
            }
        };
    }

    static String baseUrl() {
        return System.getProperty("offerwall.url", "https://api.offerwall.example/");
    }

    private static HttpUrl.Builder url() {
        return HttpUrl.get(baseUrl()).newBuilder();
    }

    /** {base}v1/publisher/{publisherId}/adwall/{appId}/{file} */
    private static HttpUrl.Builder wallUrl(String publisherId, String appId, String file) {
        return url().addPathSegment("v1").addPathSegment("publisher").addPathSegment(segment(publisherId))
                .addPathSegment("adwall").addPathSegment(segment(appId)).addPathSegment(file);
    }

    private static String segment(String value) {
        return String.valueOf(value);
    }

    private static void addParams(HttpUrl.Builder url, Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
    }

    private <T> T parse(String body, java.lang.reflect.Type type) {
        try {
            return gson.fromJson(body, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** An answer (status and body) or, with status 0, no answer; handled on the main thread. */
    interface Reply {
        void onAnswer(int statusCode, String body);
    }

    void send(Request request, final Reply reply) {
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reply.onAnswer(0, null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int statusCode = response.code();
                String text;
                try (ResponseBody body = response.body()) {
                    text = body != null ? body.string() : "";
                }
                final String bodyText = text;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reply.onAnswer(statusCode, bodyText);
                    }
                });
            }
        });
    }
}

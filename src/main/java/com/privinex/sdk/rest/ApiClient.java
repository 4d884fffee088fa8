/*
 * Each request method builds its URL with wallUrl or profileUrl, sends it through the
 * RequestHelper singleton and gets the answer back as a Reply on the main thread. The Reply checks
 * the status code, reads the body with Gson through parse and calls exactly one of the caller's
 * callback methods. A body that does not parse counts as a failure, as does a missing answer. The
 * static profile is shared with the question screens, which fill it. uploadProfile reads it, so
 * the answers must be set before that call.
 */
package com.privinex.sdk.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.privinex.sdk.callback.CompletedOffersCallback;
import com.privinex.sdk.rest.callback.ApiCallback;
import com.privinex.sdk.rest.callback.OffersCallback;
import com.privinex.sdk.rest.callback.RequestHelper;
import com.privinex.sdk.rest.model.Data;
import com.privinex.sdk.rest.model.Offer;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.rest.model.UserProfile;
import com.privinex.sdk.rest.request.SupportRequest;
import com.privinex.sdk.rest.response.ADProfileResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Client of the offer-wall API. Its base URL is the setting offerwall.url. Every answer comes on
 * the main thread; a request that got no answer fails with status 0.
 */
public class ApiClient {

    /** Version of the user's market-research profile: a path segment of the survey and profile requests. */
    public static String PROFILE_VERSION = "4";
    /**
     * Static and shared by every caller; the request methods below take their ids as arguments and
     * do not read this field.
     */
    public static String PUBLISHER_ID;
    /** The adwall's id. */
    public static String APP_ID;
    /** The publisher's id of the user (sub id 1). */
    public static String USER_ID;
    /** Set when the wall runs inside a Unity game; the offer requests then say platform=unity. */
    public static boolean IS_UNITY;

    /**
     * Content type of the POST bodies sent by sendSupportRequest and uploadProfile.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created lazily by getInstance, under the class lock.
     */
    private static ApiClient instance;
    /**
     * The same object is returned by getProfile and read by uploadProfile; its indexes stay -1
     * until something sets them.
     */
    private static final UserProfile profile = new UserProfile();

    /**
     * The shared helper, so every request here uses its one OkHttpClient and its main-thread
     * handler.
     */
    private final RequestHelper http = RequestHelper.getInstance();
    /**
     * Used both to read response bodies and to write POST bodies.
     */
    private final Gson gson = new Gson();

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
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
        // For example, publisherId "12" and appId "7" give
        // {base}v1/publisher/12/adwall/7/profile.json.
        HttpUrl url = wallUrl(publisherId, appId, "profile.json").build();
        // Any status other than 200, or a body that is not an ADProfileResponse, goes to onFailure
        // with the raw body text.
        http.send(new Request.Builder().url(url).build(), parsedOn200(ADProfileResponse.class, callback));
    }

    /**
     * The user's surveys: onSuccess gets a List of Data holding Survey items, or status 404 and
     * null when the user has no market-research profile yet. extraParams go along as query
     * parameters.
     */
    public void getSurveys(Context context, String publisherId, String appId, String userId,
                           Map<String, String> extraParams, final ApiCallback callback) {
        // Unlike the wall requests, the user id goes in the path here, not as sub_id1.
        HttpUrl.Builder url = profileUrl(publisherId, appId, userId, "surveys.json");
        // These are added after the path; a null map adds nothing.
        addParams(url, extraParams);
        http.send(new Request.Builder().url(url.build()).build(), new RequestHelper.Reply() {
            @Override
            public void onAnswer(int statusCode, String body) {
                // Checked before 200, so that a user without a profile reaches onSuccess with a
                // null model.
                if (statusCode == 404) {
                    callback.onSuccess(statusCode, null);
                    return;
                }
                if (statusCode == 200) {
                    // A malformed body gives null here, and so does a null or empty body; that
                    // falls through to onFailure.
                    List<Survey> surveys = parse(body, new TypeToken<ArrayList<Survey>>() {}.getType());
                    if (surveys != null) {
                        // Copied into a new list typed as Data, so that it can feed the grid
                        // directly.
                        callback.onSuccess(statusCode, new ArrayList<Data>(surveys));
                        return;
                    }
                }
                // Reached for every other status (status 0 with a null body when no answer came)
                // and for a 200 whose body does not parse.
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
        // The order of the query is sub_id1, offset, platform, then params. addQueryParameter
        // appends, so a duplicate key in params adds a second value rather than replacing the
        // first.
        HttpUrl.Builder url = wallUrl(publisherId, appId, "offers.json")
                .addQueryParameter("sub_id1", userId)
                .addQueryParameter("offset", offset)
                .addQueryParameter("platform", IS_UNITY ? "unity" : "android");
        addParams(url, params);
        http.send(new Request.Builder().url(url.build()).build(), new RequestHelper.Reply() {
            @Override
            public void onAnswer(int statusCode, String body) {
                // The empty list and size 0 let the caller stop paging without a null check.
                if (statusCode == 204) {
                    callback.onSuccess(statusCode, new ArrayList<Offer>(), 0);
                    return;
                }
                if (statusCode == 200) {
                    List<Offer> offers = parse(body, new TypeToken<ArrayList<Offer>>() {}.getType());
                    if (offers != null) {
                        // size is always the length of offers, so a size below the page length
                        // marks the last page.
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
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds Transaction
        // objects instead of maps.
        http.send(new Request.Builder().url(url).build(),
                parsedOn200(new TypeToken<ArrayList<Transaction>>() {}.getType(), callback));
    }

    /**
     * Sends a support ticket; the server answers 201 when it took it.
     */
    public void sendSupportRequest(SupportRequest request, String publisherId, String appId, String userId,
                                   final ApiCallback callback) {
        HttpUrl url = wallUrl(publisherId, appId, "support.json")
                .addQueryParameter("sub_id1", userId).build();
        // The body is the SupportRequest written under its @SerializedName keys.
        Request httpRequest = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, gson.toJson(request))).build();
        // Any 2xx is a success. onSuccess gets the raw body text, not a model.
        http.send(httpRequest, RequestHelper.successOn2xx(callback));
    }

    /**
     * The offers the user completed since the last call, each reported once: onSuccess gets a
     * list of maps of currency count and currency name.
     */
    public void getCompletedOffers(String publisherId, String appId, String userId,
                                   final CompletedOffersCallback callback) {
        HttpUrl url = wallUrl(publisherId, appId, "completed-offers.json")
                .addQueryParameter("sub_id1", userId).build();
        http.send(new Request.Builder().url(url).build(), new RequestHelper.Reply() {
            @Override
            public void onAnswer(int statusCode, String body) {
                // Every other status, including 204, goes to onFailure with only the body; the
                // status is dropped.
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
        HttpUrl url = profileUrl(publisherId, appId, userId, "profile.json").build();
        // The extra params go in first and the two indexes are put afterwards, so a pretax_income
        // or primary_occupation key in extraParams is overwritten.
        Map<String, Object> body = new HashMap<>();
        if (extraParams != null) {
            body.putAll(extraParams);
        }
        // An unanswered question is sent as -1, unchanged.
        body.put("pretax_income", profile.preTaxIndex);
        body.put("primary_occupation", profile.occupationIndex);
        Request httpRequest = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, gson.toJson(body))).build();
        http.send(httpRequest, RequestHelper.successOn2xx(callback));
    }

    /**
     * @return a reply that hands a 200 answer's body, read as the type, to onSuccess, and any
     * other answer, or a body that is not of the type, to onFailure
     */
    private RequestHelper.Reply parsedOn200(final Type type, final ApiCallback callback) {
        // Shared by getADProfile and getTransactions; the model is whatever type Gson built.
        return new RequestHelper.Reply() {
            @Override
            public void onAnswer(int statusCode, String body) {
                if (statusCode == 200) {
                    Object model = parse(body, type);
                    if (model != null) {
                        callback.onSuccess(statusCode, model);
                        return;
                    }
                }
                callback.onFailure(statusCode, body);
            }
        };
    }

    /**
     * The property is read on every call, so changing it affects later requests. An invalid URL
     * makes HttpUrl.get throw IllegalArgumentException on the caller's thread.
     */
    private static HttpUrl.Builder url() {
        return HttpUrl.get(System.getProperty("offerwall.url", "https://api.offerwall.example/")).newBuilder();
    }

    /** {base}v1/publisher/{publisherId}/adwall/{appId}/{file} */
    private static HttpUrl.Builder wallUrl(String publisherId, String appId, String file) {
        // addPathSegment percent-encodes each value, so a "/" inside an id stays within its own
        // segment.
        return url().addPathSegment("v1").addPathSegment("publisher").addPathSegment(segment(publisherId))
                .addPathSegment("adwall").addPathSegment(segment(appId)).addPathSegment(file);
    }

    /** {base}v1/publisher/{publisherId}/user-profile/{PROFILE_VERSION}/{appId}/{userId}/{file} */
    private static HttpUrl.Builder profileUrl(String publisherId, String appId, String userId, String file) {
        return url().addPathSegment("v1").addPathSegment("publisher").addPathSegment(segment(publisherId))
                .addPathSegment("user-profile").addPathSegment(segment(PROFILE_VERSION)).addPathSegment(segment(appId))
                .addPathSegment(segment(userId)).addPathSegment(file);
    }

    /**
     * String.valueOf turns a null id into the segment "null" instead of throwing.
     */
    private static String segment(String value) {
        return String.valueOf(value);
    }

    /**
     * A null value adds the key with no "=" part; a null map adds nothing.
     */
    private static void addParams(HttpUrl.Builder url, Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * JsonParseException also covers syntax errors. A null body (no answer) makes Gson return
     * null, so every failure to parse reaches the caller as null.
     */
    private <T> T parse(String body, Type type) {
        try {
            return gson.fromJson(body, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}

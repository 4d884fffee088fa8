// Stand-in for com.google.firebase.functions.HttpsCallableReference (Firebase callable functions,
// not served here): POST {functions.url}{name} with JSON {"data": payload} and the signed-in
// user's ID token as "Authorization: Bearer"; a 200 reply {"result": value} completes the task,
// any other reply fails it with the message of {"error": {"message": ...}}.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.LocalStore;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls the function over plain OkHttp with its default timeouts and sends "local." plus the uid
 * as the bearer token, where Firebase sends the user's Firebase ID token; failures arrive as
 * IOException or plain Exception, not as Firebase's FirebaseFunctionsException with an error code.
 */
public class HttpsCallableReference {
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        String body = new GsonBuilder().serializeNulls().create().toJson(Collections.singletonMap("data", data));
        Request.Builder request = new Request.Builder()
                .url(System.getProperty("functions.url", "https://functions.example/") + name)
                .post(RequestBody.create(JSON, body));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            request.header("Authorization", "Bearer local." + user.getUid());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                source.setException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response reply = response) {
                    String text = reply.body() == null ? "" : reply.body().string();
                    if (reply.code() == 200) {
                        JsonElement result = JsonParser.parseString(text).getAsJsonObject().get("result");
                        source.setResult(new HttpsCallableResult(LocalStore.fromJson(result)));
                    } else {
                        source.setException(new Exception(errorMessage(reply.code(), text)));
                    }
                } catch (RuntimeException e) {
                    source.trySetException(e);
                }
            }
        });
        return source.getTask();
    }

    private static String errorMessage(int code, String text) {
        try {
            JsonObject error = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("error");
            return error.get("message").getAsString();
        } catch (RuntimeException notJson) {
            return "HTTP " + code;
        }
    }
}

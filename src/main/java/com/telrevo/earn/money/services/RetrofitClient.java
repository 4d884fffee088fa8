/*
 * Builds one shared Retrofit instance when the class loads, with Gson conversion and an OkHttp
 * client that uses MyApp's HTTP cache; create returns service proxies such as ApiService.
 */
package com.telrevo.earn.money.services;

import com.telrevo.earn.money.MyApp;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    static OkHttpClient httpClient = new OkHttpClient.Builder().cache(MyApp.httpCache).build();
    /**
     * The backend.url system property, when set, replaces the default base URL; Retrofit needs a
     * trailing '/' for relative paths.
     */
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(System.getProperty("backend.url", "https://functions.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient);

    private static Retrofit retrofit = retrofitBuilder.build();

    public static <S> S create(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }
}

package com.daltalix.nativeapp.data.remote

import java.util.concurrent.TimeUnit

import com.daltalix.nativeapp.onboarding.consent.ConsentPreferences
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val BASE_URL = "https://gateway.example/"
private const val APP_KEY = "YOUR_APP_KEY"

/** JVM system property that points the app at another backend, e.g. a local one. */
const val BASE_URL_PROPERTY = "daltalix.api.baseUrl"

/** The hosts of the base URL, of the interfaces with absolute URLs and of the public images. */
private val BACKEND_HOSTS = setOf("gateway.example", "app.example", "app-backend.example", "images.example")

object ApiClient {
    /**
     * Read on every request, so a new token applies to later calls without rebuilding the client.
     */
    private var authToken: String? = null

    fun setAuthToken(token: String?) {
        authToken = token
    }

    @Volatile
    private var consentPreferences: ConsentPreferences? = null

    fun setConsentPreferences(preferences: ConsentPreferences?) {
        consentPreferences = preferences
    }

    /** With the setting, every backend host is served from the one configured address; the app's image loading uses it too. */
    val backendHostInterceptor = Interceptor { chain ->
        val original = chain.request()
        val target = System.getProperty(BASE_URL_PROPERTY)?.toHttpUrlOrNull()
        if (target != null && original.url.host in BACKEND_HOSTS) {
            chain.proceed(original.newBuilder().url(original.url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()).build())
        } else {
            chain.proceed(original)
        }
    }

    /**
     * Built once, on first access, and reused for every later call.
     */
    val api: DaltalixApi by lazy {
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
            // BODY level logs full requests and responses, so these two headers are masked.
            redactHeader("Authorization")
            redactHeader("X-App-Key")
        }
        // Adds the JSON accept header, app key, user agent and, if set, the bearer token to every request.
        val authInterceptor = Interceptor { chain ->
            val request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("X-App-Key", APP_KEY)
                .header("User-Agent", "SampleAppAndroid/1.0")
                .also { builder ->
                    authToken?.let { token ->
                        builder.header("Authorization", "Bearer $token")
                    }
                }
                .build()
            chain.proceed(request)
        }
        // The auth interceptor runs before logging, so logged requests include the added headers.
        val client = OkHttpClient.Builder()
            .addInterceptor(backendHostInterceptor)
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DaltalixApi::class.java)
    }
}

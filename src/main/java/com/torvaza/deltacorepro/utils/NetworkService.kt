package com.torvaza.deltacorepro.utils

import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Gives one Retrofit service for a base URL, built on first use and again when the server
 * setting changes.
 */
open class NetworkService<T>(private val baseUrl: String, private val service: Class<T>) {

    private var url: String? = null
    private var instance: T? = null

    @Synchronized
    fun getInstance(): T {
        val current = serverUrl(baseUrl)
        if (instance == null || url != current) {
            instance = Retrofit.Builder()
                .baseUrl(current)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service)
            url = current
        }
        return instance!!
    }

    companion object {
        /** The JVM property that points every base URL at another server (scheme://host:port). */
        const val SERVER_PROPERTY = "deltacore.server"

        /** Replaces the scheme, host and port of [url] by the server setting's, keeping the path. */
        fun serverUrl(url: String): String {
            val server = System.getProperty(SERVER_PROPERTY)?.toHttpUrl() ?: return url
            return url.toHttpUrl().newBuilder()
                .scheme(server.scheme).host(server.host).port(server.port)
                .build().toString()
        }
    }
}

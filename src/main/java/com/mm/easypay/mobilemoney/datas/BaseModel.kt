/*
 * Builds three Retrofit services over the EasyPayAPI interface for subclasses. One converts bodies
 * with Simple XML and two with Gson, each on its own base URL passed through
 * AppConstant.serverUrl. All three share one OkHttpClient and return RxJava 2 types. Every
 * subclass instance builds its own set.
 */
package com.mm.easypay.mobilemoney.datas

import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.mm.easypay.mobilemoney.networks.EasyPayAPI
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import com.mm.easypay.mobilemoney.utils.AppConstant

abstract class BaseModel {
    protected var mTheApi: EasyPayAPI
    protected var mTheApiJson: EasyPayAPI
    protected var mTheApiAd: EasyPayAPI

    protected constructor() {
        // The 180-second connect, write and read timeouts apply to every request from all three
        // services, since they share this client.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(180, TimeUnit.SECONDS)
            .writeTimeout(180, TimeUnit.SECONDS)
            .readTimeout(180, TimeUnit.SECONDS)
            .build()

        val mRetrofit = Retrofit.Builder()
            .baseUrl(AppConstant.serverUrl("http://203.0.113.10:9080/")) // base url
            .addConverterFactory(
                SimpleXmlConverterFactory.createNonStrict(
                    Persister(AnnotationStrategy())
                )
            )
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.create()
            )
            .client(client)
            .build()

        val mRetrofitJson = Retrofit.Builder()
            .baseUrl(AppConstant.serverUrl("http://203.0.113.10:8584/easypay-api/"))
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.create()
            )
            .client(client)
            .build()

        val mRetrofitAd = Retrofit.Builder()
            .baseUrl(AppConstant.serverUrl("http://203.0.113.10:8381/epmp-middleware/api/"))
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.create()
            )
            .client(client)
            .build()

        // The same interface backs all three; the choice of field decides the base URL and whether
        // bodies parse as XML or JSON.
        mTheApi = mRetrofit.create(EasyPayAPI::class.java)
        mTheApiJson = mRetrofitJson.create(EasyPayAPI::class.java)
        mTheApiAd = mRetrofitAd.create(EasyPayAPI::class.java)
    }


}

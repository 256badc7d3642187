/*
 * Declares the Retrofit service for two kinds of endpoint. The first kind posts an XML RequestBody
 * to the single "arttha" path. The second kind sends token-authorized REST calls with a criteria
 * object as the body and gets value objects back. Every method returns an RxJava Observable, so a
 * request is made only when it is subscribed to. All paths are relative, so the base URL and the
 * body converters come from the Retrofit instance that builds this interface.
 */
package com.mm.easypay.mobilemoney.networks

import com.mm.easypay.mobilemoney.datas.AdvertisementVO
import com.mm.easypay.mobilemoney.datas.AgentResponse
import com.mm.easypay.mobilemoney.datas.ConfigurationVO
import com.mm.easypay.mobilemoney.datas.EpMpTopUpVO
import com.mm.easypay.mobilemoney.datas.FavouriteResponse
import com.mm.easypay.mobilemoney.datas.LoginResponse
import com.mm.easypay.mobilemoney.datas.MiniStatementResponse
import com.mm.easypay.mobilemoney.datas.ProfileResponse
import com.mm.easypay.mobilemoney.datas.RegionVO
import com.mm.easypay.mobilemoney.datas.TopUpResponse
import com.mm.easypay.mobilemoney.datas.TownShipVO
import com.mm.easypay.mobilemoney.datas.UserItemsVO
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.datas.criterias.AdvertisementCriteria
import com.mm.easypay.mobilemoney.datas.criterias.AgentCriteria
import com.mm.easypay.mobilemoney.datas.criterias.ConfigCriteria
import com.mm.easypay.mobilemoney.datas.criterias.EpMpTopUpCriteria

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface EasyPayAPI {
    /**
     * Six methods post to "arttha" with an XML content type: this one, the next four and
     * profileDetailRequest. The caller must build the XML body itself. The method chosen only
     * decides which class the reply is parsed into.
     */
    @Headers("Content-Type: application/xml")
    @POST("arttha")
    fun sendRequest(
            @Body xmlString: RequestBody
    ): Observable<XmlResponse>

    @Headers("Content-Type: application/xml")
    @POST("arttha")
    fun sendLoginRequest(
            @Body xmlString: RequestBody
    ): Observable<LoginResponse>

    @Headers("Content-Type: application/xml")
    @POST("arttha")
    fun sendMiniStatementRequest(
            @Body xmlString: RequestBody
    ): Observable<MiniStatementResponse>

    @Headers("Content-Type: application/xml")
    @POST("arttha")
    fun favouriteRequest(
            @Body xmlString: RequestBody
    ): Observable<FavouriteResponse>

    @Headers("Content-Type: application/xml")
    @POST("arttha")
    fun sendTopUpRequest(
            @Body xmlString: RequestBody
    ): Observable<TopUpResponse>

    /**
     * The caller supplies the whole Authorization header value. No prefix is added here.
     */
    @GET("mm_map/state_region")
    fun getRegion(
            @Header("Authorization") auth: String
    ): Observable<List<RegionVO>>

    /**
     * The region code is sent as the stateRegionCode query parameter on a GET, so it appears in
     * the URL.
     */
    @GET("mm_map/township")
    fun getTownShip(
            @Header("Authorization") auth: String,
            @Query("stateRegionCode") regionCode: String
    ): Observable<List<TownShipVO>>

    /**
     * Unlike the "arttha" calls, no XML Content-Type header is set here. The criteria object is
     * serialized by whichever converter the Retrofit instance has, despite the parameter name.
     */
    @POST("agent/search/paging")
    fun agentRequest(
            @Header("Authorization") auth: String,
            @Body xmlString: AgentCriteria
    ): Observable<AgentResponse>

    @POST("advertisement/search/list")
    fun advertisementRequest(
            @Header("Authorization") auth: String,
            @Body xmlString: AdvertisementCriteria
    ): Observable<List<AdvertisementVO>>

    /**
     * Reuses AdvertisementCriteria as its request body and returns a list of UserItemsVO.
     */
    @POST("secure/webview-nodes/search/list")
    fun getUserItems(
            @Header("Authorization") auth: String,
            @Body item: AdvertisementCriteria
    ): Observable<List<UserItemsVO>>

    /**
     * Returns a single EpMpTopUpVO per request, not a list.
     */
    @POST("secure/mobile/payment/topup/eload")
    fun callEpMpTopUp(
            @Header("Authorization") auth: String,
            @Body xmlString: EpMpTopUpCriteria
    ): Observable<EpMpTopUpVO>

    @POST("secure/setting/search/list")
    fun getConfigurationInfo(
            @Header("Authorization") auth: String,
            @Body item: ConfigCriteria
    ): Observable<List<ConfigurationVO>>

    @Headers("Content-Type: application/xml")
    @POST("arttha")
    fun profileDetailRequest(
            @Body xmlString: RequestBody
    ): Observable<ProfileResponse>

}

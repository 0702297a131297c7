/*
 * Retrofit turns these suspending methods into HTTP calls and returns the raw Response, so callers
 * can see status codes. sendEvent takes a full URL, and Retrofit adds type as a query parameter
 * only when it is not null.
 */
package ru.melrivio

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import ru.melrivio.data.api.model.request.BuzzoolaAdRequest
import ru.melrivio.data.entity.BuzzoolaAds

/**
 * The ad exchange's API: ad requests are POSTed to "ads" under the base URL; event URLs are
 * fetched as they are given.
 */
interface BuzzoolaAdsApi {
    @POST("ads")
    suspend fun requestAds(@Body request: BuzzoolaAdRequest): Response<BuzzoolaAds>

    @GET
    suspend fun sendEvent(@Url url: String, @Query("type") type: Int?): Response<Unit>
}

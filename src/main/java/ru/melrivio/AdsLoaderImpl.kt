/*
 * Loads ads for one placement: the first response brings its own ads and a list of mediators, and
 * the mediators are then asked, one at a time, for however many ads are still missing. Every load
 * result, whether from the first-party repository or a mediation repository, goes into one shared
 * flow. A single collector reads that flow, tags each ad and stores it by source. It then either
 * starts the next mediator or sends the merged result to the listener. The collector must
 * subscribe before any loader runs, and it cancels itself after reporting so that exec can return.
 */
package ru.melrivio

import java.io.IOException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.melrivio.AnalyticsEvent.RequestGetEvent
import ru.melrivio.AnalyticsEvent.RequestSendEvent
import ru.melrivio.AnalyticsEvent.ResponseGetEvent
import ru.melrivio.AnalyticsEvent.ResponseSendEvent
import ru.melrivio.ads.common.BaseAd
import ru.melrivio.ads.error.AdError
import ru.melrivio.data.entity.BuzzoolaAd
import ru.melrivio.data.entity.Mediator
import ru.melrivio.mediation.MediationAdsRepository
import ru.melrivio.mediation.MediationRequest

/**
 * The first repository returns the placement's response, the mapper turns that response into
 * AdItems, and the second repository loads those items.
 */
internal class AdsLoaderImpl(
    private val buzzoolaAdsRepository: BuzzoolaAdsRepository,
    private val internalAdsRepository: AdsRepository,
    private val mapResponse: AdMapper,
) : AdsLoaderContract {

    /**
     * Carries each load result from the callbacks to the collector in exec. It has no replay, so a
     * value emitted while nobody collects is dropped. The single extra slot lets the
     * non-suspending tryEmit hand over a value while the collector is still handling the previous
     * one.
     */
    private val events =
        MutableSharedFlow<Result<Any?>>(
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.SUSPEND,
        )

    /**
     * Suspends until the listener has been told the outcome, either right after a failed first
     * load or after the collector below reports.
     */
    override suspend fun <T> exec(
        params: AdParamsHolder,
        listener: AdsListener<T>,
    ) {
        // This string is the adType in every analytics event and is also written into each ad's
        // adType field.
        val placementId = params.placementId.toString()
        EventBus.post(RequestGetEvent(adType = placementId))

        // Kept for the total time in the final ResponseSendEvent; each mediator's own time uses
        // nextStart instead.
        val startRequest = System.currentTimeMillis()

        // On failure no mediator is tried, and the report carries an amountRequest of 0 and no
        // ads, so the listener gets the error mapped by toAdError.
        buzzoolaAdsRepository.load(params)
            .onFailure { error ->
                reportResults(
                    result = Result.failure(error),
                    placementId = placementId,
                    amountRequest = 0,
                    startRequest = startRequest,
                    listener = listener,
                )
            }.onSuccess { buzzoolaAd: BuzzoolaAd ->
                val mediation = buzzoolaAd.mediation
                // These variables belong to the collector: autoNext is the count still wanted,
                // nextQueue is the source of the result expected next, and autoNextPtr is the
                // index of the next mediator.
                var autoNext = buzzoolaAd.adsAmount
                var nextQueue = "buzzoola"
                var nextStart = startRequest
                var autoNextPtr = 0

                // This is a linked map, so flattening it in reportResults keeps the first-party
                // ads first and then the mediators in the order they were tried.
                val adsFromResponse: MutableMap<String, List<T>> = mutableMapOf()

                // Returns only when both children have ended, which is after the collector has
                // reported and cancelled itself.
                coroutineScope {
                    // UNDISPATCHED runs this block up to its first suspension inside collect, so
                    // the collector is subscribed before the loader below can emit; otherwise the
                    // first result could be dropped.
                    launch(start = CoroutineStart.UNDISPATCHED) {
                        // Each result either asks the next mediator for the missing ads or finishes the request.
                        events.collect {
                            // A failed or empty result gives an empty list, so autoNext stays the
                            // same and the next mediator is asked for the same count.
                            val ads = prepareAds<T>(
                                result = it,
                                placementId = placementId,
                                queue = nextQueue,
                                amountRequest = autoNext,
                                startRequest = System.currentTimeMillis() - nextStart,
                            )
                            // If the same mediator key appears twice, the later list replaces the
                            // earlier one in this map.
                            adsFromResponse[nextQueue] = ads
                            // Only the shortfall is asked of the next mediator. Example:
                            // adsAmount 5, three ads from the first result, so 2 go to the
                            // first mediator; two more bring autoNext to 0 and the request is
                            // reported.
                            autoNext -= ads.size
                            // Stops when the mediators run out or nothing is missing; the current
                            // result is then the last one.
                            if (autoNextPtr < mediation.size && autoNext > 0) {
                                val med = mediation[autoNextPtr]
                                nextQueue = med.mediatorKey

                                // Restarted so that each ResponseGetEvent measures only the latest
                                // request.
                                nextStart = System.currentTimeMillis()

                                EventBus.post(
                                    RequestSendEvent(
                                        adType = placementId,
                                        mediator = nextQueue,
                                        index = autoNext,
                                    )
                                )

                                // Called from inside the collector, so a result that this call
                                // emits at once waits in the buffer until the current value has
                                // been handled.
                                loadExternalAd(med, params, autoNext)

                                // Advanced after the call, so each mediator is asked at most once,
                                // in list order.
                                autoNextPtr++
                            } else {
                                reportResults(
                                    result = Result.success(adsFromResponse),
                                    placementId = placementId,
                                    amountRequest = buzzoolaAd.adsAmount,
                                    startRequest = startRequest,
                                    listener = listener
                                )
                                // Cancels only the collector coroutine. A shared flow never
                                // completes, so without this call collect and coroutineScope would
                                // never return.
                                cancel()
                            }
                        }
                    }
                    launch {
                        // The collector has not changed anything yet, so this event carries the
                        // source "buzzoola" and the full adsAmount.
                        EventBus.post(
                            RequestSendEvent(
                                adType = placementId,
                                mediator = nextQueue,
                                index = autoNext,
                            )
                        )
                        loadInternalAds(
                            ads = mapResponse.mapAds(buzzoolaAd),
                            params = params,
                        ) {
                            // This result is the collector's first value and is filed under
                            // "buzzoola".
                            events.tryEmit(it)
                        }
                    }
                }
            }
    }

    /**
     * Picks the loading call by request type. Only banners are switched to the main dispatcher;
     * native and interstitial calls run on the caller's context.
     */
    private suspend fun loadInternalAds(
        ads: List<AdItem>,
        params: AdParamsHolder,
        click: (Result<Any?>) -> Unit,
    ) {
        when (params) {
            is NativeLoadRequest -> internalAdsRepository.loadNativeAds(
                ads = ads,
                onFinish = click,
            )

            is InterstitialLoadRequest -> internalAdsRepository.loadInterstitial(
                ads = ads,
                context = params.context,
                onFinish = click,
            )

            is BannerLoadRequest -> withContext(Dispatchers.Main) {
                internalAdsRepository.loadBuzzoolaAds(
                    ads = ads,
                    context = params.context,
                    format = 0, // not read: the banner takes its size from the creative
                    onFinish = click,
                )
            }
        }
    }

    /**
     * A missing repository is sent on as a failed result, so the collector handles it as zero ads
     * and moves on to the next mediator.
     */
    private suspend fun loadExternalAd(
        mediation: Mediator,
        params: AdParamsHolder,
        autoNextValue: Int,
    ) {
        val internalRepository = findRepository(mediation.mediatorKey)
        if (internalRepository == null) {
            val ex = Exception("Mediation for key ${mediation.mediatorKey} is not present.")
            events.tryEmit(Result.failure(ex))
        } else {
            // count is the shortfall, not the placement total; for example, adsAmount 5 with 3 ads
            // already loaded asks this mediator for 2.
            val request = MediationRequest(
                id = mediation.settings.id,
                adParams = params.adParams,
                events = mediation.events,
                count = autoNextValue,
            )
            when (params) {
                is NativeLoadRequest -> internalRepository.loadNative(request) {
                    events.tryEmit(it)
                }

                is InterstitialLoadRequest -> internalRepository.loadInterstitial(
                    request,
                    params.context,
                ) {
                    events.tryEmit(it)
                }

                is BannerLoadRequest -> withContext(Dispatchers.Main) {
                    internalRepository.loadBanner(
                        request,
                        params.context,
                        params.width,
                        params.height
                    ) {
                        events.tryEmit(it)
                    }
                }
            }
        }
    }

    /**
     * The first-load failure path and the final success path both end here.
     */
    private suspend fun <T> reportResults(
        result: Result<Map<String, List<T>>>,
        placementId: String,
        amountRequest: Int,
        startRequest: Long,
        listener: AdsListener<T>,
    ) {

        val adsResult = result.getOrNull()
        // Flattening keeps the map's insertion order.
        val adsItems = adsResult?.flatMap { it.value } ?: emptyList()
        var error: AdError? = result.exceptionOrNull()?.toAdError()
        // A success that brings no ads is still reported as a failure, NoAds.
        if (error == null && adsItems.isEmpty()) {
            error = AdError.NoAds("There are no ads")
        }

        EventBus.post(
            ResponseSendEvent(
                adType = placementId,
                adsResponse = adsResult?.mapValues { it.value.size } ?: emptyMap(),
                index = amountRequest,
                count = adsItems.size,
                timeMs = System.currentTimeMillis() - startRequest,
                ids = adsItems.map { (it as BaseAd).id },
                bids = adsItems.map { (it as BaseAd).bid.orEmpty() },
                error = error,
            )
        )

        // The listener is always called on the main dispatcher, whatever thread the last load
        // result came from.
        withContext(Dispatchers.Main) {
            if (error != null) {
                listener.onAdsFailed(error)
            } else {
                listener.onAdsLoaded(adsItems)
            }
        }
    }

    /**
     * Only startRequest is already an elapsed time, not a clock reading; it is passed on as
     * timeMs.
     */
    private fun <T> prepareAds(
        result: Result<Any?>,
        placementId: String,
        queue: String,
        amountRequest: Int,
        startRequest: Long,
    ): List<T> {

        // The cast to T is unchecked and cannot fail here. A ClassCastException can only come from
        // the List or BaseAd casts, and it discards the whole result, not only the element that
        // failed.
        val ads: List<T> = try {
            (result.getOrNull() as List<*>?)
                ?.map {
                    (it as BaseAd)
                        .apply {
                            // These fields are set on the ad objects themselves, so the ads handed
                            // to the listener carry their placement and source.
                            adType = placementId
                            source = queue
                        } as T
                } ?: emptyList()
        } catch (ex: ClassCastException) {
            AdLogger.logErrorThrowable(ex)
            emptyList()
        }

        // Each element has already passed the BaseAd cast above.
        val adsName = ads.map { (it as BaseAd).getInfo() }
        val adsId = ads.map { (it as BaseAd).id }
        val bids = ads.map { (it as BaseAd).bid.orEmpty() }

        // A failure is logged and sent along in the event, but it does not stop the collector from
        // moving on.
        val error = result.exceptionOrNull()
        if (error != null) {
            AdLogger.logError(error.message)
        }

        EventBus.post(
            ResponseGetEvent(
                adType = placementId,
                mediatorName = queue,
                index = amountRequest,
                count = ads.size,
                timeMs = startRequest,
                info = adsName,
                ids = adsId,
                bids = bids,
                error = error,
            )
        )
        return ads
    }

    private fun findRepository(key: String): MediationAdsRepository? {
        // Returns null when no mediation components are set or none has a matching key; with
        // duplicate keys, the first match wins.
        return Ads.mediationComponents?.firstOrNull { it.getMediationKey() == key }?.getRepository()
    }

    /**
     * Turns a load failure into the AdError given to the listener. Any type not listed becomes
     * UnknownError and keeps its message.
     */
    private fun Throwable.toAdError(): AdError = when (this) {
        is IOException -> AdError.NetworkError("Network is unavailable")
        is BazarException -> AdError.NoAds("There are no ads")
        is ResponseErrorException -> AdError.ResponseError(this.code, this.message)
        is LoadErrorException -> AdError.InternalError(this.message)
        else -> AdError.UnknownError(this.message)
    }
}

package ru.melrivio

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.melrivio.AdEvent.RequestGetEvent
import ru.melrivio.AdEvent.RequestSendEvent
import ru.melrivio.AdEvent.ResponseGetEvent
import ru.melrivio.AdEvent.ResponseSendEvent
import ru.melrivio.ads.common.BaseAd
import ru.melrivio.ads.error.AdError
import ru.melrivio.data.entity.BuzzoolaAd
import ru.melrivio.data.entity.Mediator
import ru.melrivio.mediation.MediationAdsRepository
import ru.melrivio.mediation.MediationRequest

internal class AdsLoaderImpl(
    private val buzzoolaAdsRepository: BuzzoolaAdsRepository,
    private val internalAdsRepository: AdsRepository,
    private val mapResponse: AdMapper,
) : AdsLoader {

    /**
     * Replay is zero, so a result reaches the collector only while it is subscribed. The one extra
     * slot lets tryEmit succeed while the single collector is still busy with the previous result,
     * including the failure emitted from inside loadExternalAd on the collector's own coroutine.
     */
    private val events =
        MutableSharedFlow<Result<Any?>>(
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.SUSPEND,
        )

    override suspend fun <T> exec(
        params: AdParamsHolder,
        listener: AdsListener<T>,
    ) {
        val placementId = params.placementId()
        EventBus.post(RequestGetEvent(placementId = placementId))

        val startRequest = System.currentTimeMillis()

        // When the first load fails, no mediator is tried and the listener gets the mapped error
        // with a requested amount of 0.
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
                val mediation = buzzoolaAd.mediationValue
                var autoNext = buzzoolaAd.adsAmountValue
                var nextQueue = "buzzoola"
                // Reset for every queue so each response event times only its own queue.
                var nextStart = startRequest
                var autoNextPtr = 0

                val adsFromResponse: MutableMap<String, List<T>> = mutableMapOf()

                coroutineScope {
                    launch {
                        // Each result either asks the next mediator for the missing ads or finishes the request.
                        events.collect {
                            // startRequest here receives the time elapsed for this queue, not a
                            // timestamp.
                            val ads = prepareAds<T>(
                                result = it,
                                placementId = placementId,
                                queue = nextQueue,
                                amountRequest = autoNext,
                                startRequest = System.currentTimeMillis() - nextStart,
                            )
                            // Results are keyed by queue name, so a repeated mediator alias
                            // replaces the earlier list.
                            adsFromResponse[nextQueue] = ads
                            // Only the shortfall is asked of the next mediator. Example:
                            // adsAmountValue 5, three ads from the first result, so 2 go to the
                            // first mediator; two more bring autoNext to 0 and the request is
                            // reported.
                            autoNext -= ads.size
                            // A failed or empty result leaves autoNext unchanged, so the next
                            // mediator is asked for the same amount. Results are reported once
                            // mediators run out or no ads are missing.
                            if (autoNextPtr < mediation.size && autoNext > 0) {
                                val med = mediation[autoNextPtr]
                                nextQueue = med.mediatorKeyAlias

                                nextStart = System.currentTimeMillis()

                                EventBus.post(
                                    RequestSendEvent(
                                        placementId = placementId,
                                        nameQueue = nextQueue,
                                        amountRequest = autoNext,
                                    )
                                )

                                loadExternalAd(med, params, autoNext)

                                autoNextPtr++
                            } else {
                                // The requested amount reported is the original total, not what is
                                // still missing.
                                reportResults(
                                    result = Result.success(adsFromResponse),
                                    placementId = placementId,
                                    amountRequest = buzzoolaAd.adsAmountValue,
                                    startRequest = startRequest,
                                    listener = listener
                                )
                                // A shared flow never completes, so cancelling this collector is
                                // what lets coroutineScope, and with it exec, return.
                                cancel()
                            }
                        }
                    }
                    launch {
                        // The first send event is for the "buzzoola" queue with the full amount.
                        EventBus.post(
                            RequestSendEvent(
                                placementId = placementId,
                                nameQueue = nextQueue,
                                amountRequest = autoNext,
                            )
                        )
                        loadInternalAds(
                            ads = mapResponse.mapAds(buzzoolaAd),
                            params = params,
                        ) {
                            events.tryEmit(it)
                        }
                    }
                }
            }
    }

    private suspend fun loadInternalAds(
        ads: List<AdItem>,
        params: AdParamsHolder,
        click: (Result<Any?>) -> Unit,
    ) {
        when (params) {
            is AdRequest2 -> internalAdsRepository.loadAds(
                ads = ads,
                click = click,
            )

            is InterstitialLoadRequest -> internalAdsRepository.loadInterstitial(
                ads = ads,
                context = params.context,
                click = click,
            )

            is BannerLoadRequest -> withContext(Dispatchers.Main) {
                internalAdsRepository.loadBanner(
                    ads = ads,
                    context = params.context,
                    container = params.container,
                    click = click,
                )
            }
        }
    }

    private suspend fun loadExternalAd(
        mediation: Mediator,
        params: AdParamsHolder,
        autoNextValue: Int,
    ) {
        // An unknown alias is answered with a failure on the same flow, so the chain moves on to
        // the next mediator.
        val internalRepository = findRepository(mediation.mediatorKeyAlias)
        if (internalRepository == null) {
            val ex = Exception("Mediation for key ${mediation.mediatorKeyAlias} is not present.")
            events.tryEmit(Result.failure(ex))
        } else {
            val request = MediationRequest(
                key = mediation.settingsAlias.key,
                placementId = params.unitId,
                eventsLink = mediation.eventsAlias,
                adsAmount = autoNextValue,
            )
            when (params) {
                is AdRequest2 -> internalRepository.loadNative(request) {
                    events.tryEmit(it)
                }

                is InterstitialLoadRequest -> internalRepository.loadInterstitial(
                    request,
                    context = params.context,
                ) {
                    events.tryEmit(it)
                }

                is BannerLoadRequest -> withContext(Dispatchers.Main) {
                    internalRepository.loadBanner(
                        request,
                        context = params.context,
                        container = params.container,
                        adSize = params.adSize
                    ) {
                        events.tryEmit(it)
                    }
                }
            }
        }
    }

    private suspend fun <T> reportResults(
        result: Result<Map<String, List<T>>>,
        placementId: String,
        amountRequest: Int,
        startRequest: Long,
        listener: AdsListener<T>,
    ) {

        val adsResult = result.getOrNull()
        val adsItems = adsResult?.flatMap { it.value } ?: emptyList()
        var error: AdError? = result.exceptionOrNull()?.toAdError()
        // A success that yields no ads is still reported as NoAds.
        if (error == null && adsItems.isEmpty()) {
            error = AdError.NoAds("There are no ads")
        }

        EventBus.post(
            ResponseSendEvent(
                placementId = placementId,
                size = adsResult?.mapValues { it.value.size } ?: emptyMap(),
                amountRequest = amountRequest,
                amountResponse = adsItems.size,
                requestTime = System.currentTimeMillis() - startRequest,
                ads = adsItems.map { (it as BaseAd).getId() },
                bids = adsItems.map { (it as BaseAd).getBid() },
                error = error,
            )
        )

        // Listener callbacks always run on the main dispatcher.
        withContext(Dispatchers.Main) {
            if (error != null) {
                listener.onAdsFailed(error)
            } else {
                listener.onAdsLoaded(adsItems)
            }
        }
    }

    private fun <T> prepareAds(
        result: Result<Any?>,
        placementId: String,
        queue: String,
        amountRequest: Int,
        startRequest: Long,
    ): List<T> {

        // A result that is not a list, or holds a non-BaseAd element, drops every ad from that
        // result. The cast to T is unchecked and does not throw here.
        val ads: List<T> = try {
            (result.getOrNull() as List<*>?)
                ?.map {
                    (it as BaseAd)
                        .apply {
                            setAdType(adTypeId = placementId)
                            setSource(source = queue)
                        } as T
                } ?: emptyList()
        } catch (ex: ClassCastException) {
            AdLogger.logErrorThrowable(ex)
            emptyList()
        }

        // Every element already passed the BaseAd cast above, so these casts cannot fail.
        val adsName = ads.map { (it as BaseAd).info }
        val adsId = ads.map { (it as BaseAd).getId() }
        val bids = ads.map { (it as BaseAd).getBid() }

        val error = result.exceptionOrNull()
        if (error != null) {
            AdLogger.logError(error.message)
        }

        EventBus.post(
            ResponseGetEvent(
                placementId = placementId,
                nameQueue = queue,
                amountRequest = amountRequest,
                amountResponse = ads.size,
                startRequest = startRequest,
                ads = adsName,
                iDs = adsId,
                bids = bids,
                error = error,
            )
        )
        return ads
    }

    private fun findRepository(key: String): MediationAdsRepository? {
        // Null when no mediation components are registered or none has this key; the first match
        // wins.
        return Ads.getMediationComponents()?.firstOrNull { it.getMediationKey() == key }?.getRepository()
    }

    private fun Throwable.toAdError(): AdError = when (this) {
        is IOException -> AdError.NetworkError("Network is unavailable")
        is BazarException -> AdError.NoAds("There are no ads")
        is ResponseErrorException -> AdError.ResponseError(this.code, this.message)
        is LoadErrorException -> AdError.InternalError(this.message)
        else -> AdError.UnknownError(this.message)
    }
}

/*
 * Runs the interactor's exec for one ad request on an IO coroutine and ignores new loads while the
 * previous job is active; cancel stops that job.
 */
package ru.melrivio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AdsLoader<T>(private val listener: AdsListener<T>) {
    private var job: Job? = null
    private val interactor = Ads.getComponent()[AdsLoaderContract::class]
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    fun cancel() {
        job?.cancel()
    }

    fun load(internalAdRequest: AdParamsHolder) {
        // A cancelled or finished job lets the next load start.
        if (job?.isActive == true) return
        job = scope.launch {
            interactor.exec(internalAdRequest, listener)
        }
    }
}

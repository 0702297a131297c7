/*
 * Calls onTick a fixed number of times spread evenly over periodMs on one coroutine, and can pause
 * and resume. Pause adds the running time to elapsedMs and cancels the job; startOrResume
 * recomputes the first wait from it. After stop or the last tick the scope is cleared, so later
 * calls do nothing.
 */
package ru.melrivio

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TickTimer(
    private val periodMs: Long,
    private val tickCount: Int,
    private val onTick: () -> Unit,
    dispatcher: CoroutineDispatcher = Dispatchers.Main
) {

    private var tickJob: Job? = null
    private var scope: CoroutineScope? = CoroutineScope(dispatcher)
    private var remainingTicks = tickCount
    private var elapsedMs = 0L
    private var startedAt = 0L

    fun startOrResume() {
        val scope = scope ?: return
        startedAt = System.currentTimeMillis()
        val interval = periodMs / tickCount
        // After a pause the first tick only waits for what is left of the interrupted interval
        val offset = Ref.LongRef().apply {
            // With periodMs 10000 and tickCount 5 the interval is 2000; paused after 4500 ms,
            // (10000 - 4500) % 2000 = 1500, so the next tick waits 1500 ms.
            element = (periodMs - elapsedMs) % interval
        }
        tickJob = scope.launch {
            repeat(remainingTicks) { tickIndex ->
                val tickDelay = if (offset.element > 0) {
                    offset.element
                } else interval
                offset.element = 0
                delay(timeMillis = tickDelay)
                onTick()
                // Decremented only after a tick fires, so a resume repeats only the ticks still
                // due.
                remainingTicks--
            }
            this@TickTimer.scope = null
            tickJob = null
        }
    }

    fun stop() {
        tickJob?.cancel()
        scope = null
        tickJob = null
    }

    fun pause() {
        if (scope == null) return
        elapsedMs += System.currentTimeMillis() - startedAt
        tickJob?.cancel()
    }
}

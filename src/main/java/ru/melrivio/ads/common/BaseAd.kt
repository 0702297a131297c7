/*
 * Base class for ad objects that reports their analytics. Both sendActionEvent overloads and
 * sendCloseEvent publish events to EventBus, tagged with adType, source, id, the stored bid as
 * extra, and the info string. The Events overload first sends tracking URIs through EventSender,
 * reading and then nulling the matching Events list by reflection, so each list is sent at most
 * once. Subclasses supply adNumber and info.
 */
package ru.melrivio.ads.common

import android.view.View

import androidx.annotation.Keep

import java.util.Locale

import ru.melrivio.data.entity.Events
import ru.melrivio.AnalyticsEvent
import ru.melrivio.Ads
import ru.melrivio.EventBus
import ru.melrivio.EventSender
import ru.melrivio.util.FocusChangeListener
import ru.melrivio.util.ImageLoader

@Keep
public abstract class BaseAd(
    internal val id: String
) {

    /**
     * Looked up once, when the ad is constructed.
     */
    private val sendEvent = Ads.getComponent()[EventSender::class]

    internal var imageLoader: Lazy<ImageLoader> = lazy { ImageLoader() }

    internal var bid: String? = null

    internal var adType = ""

    internal var source = ""

    public var onAttachStateChangeListener: View.OnAttachStateChangeListener? = null

    public var focusChangeListener: Lazy<FocusChangeListener> = lazy { FocusChangeListener() }

    public fun sendActionEvent(eventType: EventType) {
        EventBus.send(
            AnalyticsEvent.AdEvent(
                action = when (eventType) {
                    EventType.CLICK -> "click"
                    EventType.IMPRESSION -> "show"
                    EventType.LOAD -> "load"
                },
                adType = adType,
                mediator = source,
                info = getInfo(),
                id = id,
                extra = bid
            )
        )
    }

    public fun sendActionEvent(events: Events, eventType: EventType, bid: String? = null) {
        // Имя свойства Events строится из имени события: LOAD -> getLoad/setLoad
        val methodSuffix = eventType.name.lowercase()
            .replaceFirstChar { it.titlecase(Locale.ENGLISH) }
        // For IMPRESSION the suffix is Impression, so getImpression is called; a null list stops
        // here with nothing sent and bid unchanged.
        val uri = Events::class.java.getDeclaredMethod("get$methodSuffix").invoke(events) as? List<String> ?: return
        if (bid != null) this.bid = bid
        sendEvent.sendEvents(uri, adNumber)
        sendActionEvent(eventType)
        // Nulling the list makes a repeat call for the same event type return early above.
        Events::class.java.getDeclaredMethod("set$methodSuffix", List::class.java).invoke(events, null)
    }

    open val adNumber: Int? = null
    open val info: String? get() = null
    /**
     * A null info becomes the text null.
     */
    internal fun getInfo(): String = info.toString()

    public fun sendCloseEvent() {
        EventBus.send(
            AnalyticsEvent.AdCloseEvent(
                adType = adType,
                mediator = source,
                info = getInfo(),
                id = id,
                extra = bid
            )
        )
    }

}

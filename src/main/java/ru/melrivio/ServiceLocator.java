/*
 * Single lookup point for shared services such as repositories, the ad mapper and loader, cipher,
 * token source and event sender.
 */
package ru.melrivio;

public interface ServiceLocator extends BazarMarker {
    AdsRepository getAdsRepository();

    AdMapper getAdMapper();

    ActivityHolder getActivityHolder();

    AesCipher getCipher();

    StringHolder getStringHolder();

    TokenSource getTokenSource();

    AdsLoaderContract getAdsLoader();

    BuzzoolaAdsRepository getAdSource();

    EventSender getEventSender();
}

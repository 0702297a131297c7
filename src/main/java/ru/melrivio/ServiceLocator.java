package ru.melrivio;

/**
 * Single access point for the shared SDK services.
 */
public interface ServiceLocator extends BazarMarker {
    AdsRepository getAnalytics();

    AdMapper getAdMapper();

    ActivityHolder getActivityHolder();

    AesCipher getImageLoader();

    StringHolder getStringHolder();

    TokenSource getTokenSource();

    AdsLoaderContract getStorage();

    BuzzoolaAdsRepository getAdSource();

    EventSender getViewFactory();
}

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

    Storage getStorage();

    AdSource getAdSource();

    EventSender getViewFactory();
}

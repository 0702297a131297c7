/*
 * Receives ad-load results: a typed list of ads on success, an AdError on failure.
 */
package ru.melrivio;

import java.util.List;

import ru.melrivio.ads.error.AdError;

public interface AdsListener<T> {
    void onAdsFailed(AdError adError);

    void onAdsLoaded(List<? extends T> list);
}

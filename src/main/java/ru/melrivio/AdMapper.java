/*
 * Converts one ad response entity into a list of AdItem values.
 */
package ru.melrivio;

import java.util.List;

import ru.melrivio.data.entity.BuzzoolaAd;

public interface AdMapper {
    List<AdItem> mapAds(BuzzoolaAd ad);
}

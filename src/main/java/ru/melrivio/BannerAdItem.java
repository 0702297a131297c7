/*
 * Holds one banner creative from the server in immutable fields. getBid and getId expose the two
 * values that the AdItem interface requires.
 */
package ru.melrivio;

/**
 * A banner creative: its HTML markup, size, advertiser domain and legal text.
 */
public final class BannerAdItem implements AdItem {
    public final int id;
    public final double bid;
    public final String html;
    public final int width;
    public final int height;
    public final String adDomain;
    public final String juristicInfo;

    /**
     * Stores every argument as given with no checks, so null strings or zero sizes pass through
     * unchanged.
     */
    public BannerAdItem(int id, double bid, String html, int width, int height, String adDomain, String juristicInfo) {
        this.id = id;
        this.bid = bid;
        this.html = html;
        this.width = width;
        this.height = height;
        this.adDomain = adDomain;
        this.juristicInfo = juristicInfo;
    }

    @Override // ru.melrivio.AdItem
    public double getBid() {
        return this.bid;
    }

    @Override // ru.melrivio.AdItem
    public int getId() {
        return this.id;
    }
}

/*
 * Immutable ad record, shaped like a Kotlin data class, holding the id and bid that AdItem
 * requires plus display texts, link addresses, an optional decoded image and an Events value.
 * imageUrl, adFormat, juristicInfo and events must be non-null: the constructor and copy both
 * check them, and hashCode relies on that, while the other reference fields may be null. copy and
 * copy$default build modified duplicates, the componentN methods expose fields in constructor
 * order for destructuring, and the get...Value methods forward to the plain getters.
 */
package ru.melrivio;

import android.graphics.Bitmap;

import ru.melrivio.data.entity.Events;

import kotlin.jvm.internal.Intrinsics;

public final class NativeAdItem implements AdItem {
    public final String actionButton;
    public final String adFormat;
    public final String age;
    /**
     * Compared with Double.compare in equals, so NaN equals NaN and 0.0 differs from -0.0.
     */
    public final double bid;
    public final String description;
    public final String domain;
    public final Events events;
    /**
     * Optional decoded image; it may be null, unlike imageUrl.
     */
    public final Bitmap image;
    /**
     * Never null after construction, which lets hashCode call its hashCode without a guard.
     */
    public final String imageUrl;
    public final int id;
    public final String juristicInfo;
    public final String link;
    public final String logo;
    public final String systemLink;
    public final String title;

    /**
     * Kotlin default-argument bridge: each set bit in mask keeps the item's own field instead of
     * the argument, bit value 1 for id up to 16384 for events, in constructor order. For example,
     * mask 3 keeps id and bid and takes the other thirteen values from the arguments. Kept fields
     * still pass through copy's null checks.
     */
    public static /* synthetic */ NativeAdItem copy$default(NativeAdItem nativeAdItem, int id, double bid, String domain, String link, String systemLink, String logo, String imageUrl, Bitmap image, String title, String description, String age, String adFormat, String actionButton, String juristicInfo, Events events, int mask, Object marker) {
        return nativeAdItem.copy((mask & 1) != 0 ? nativeAdItem.getId() : id, (mask & 2) != 0 ? nativeAdItem.getBid() : bid, (mask & 4) != 0 ? nativeAdItem.domain : domain, (mask & 8) != 0 ? nativeAdItem.link : link, (mask & 16) != 0 ? nativeAdItem.systemLink : systemLink, (mask & 32) != 0 ? nativeAdItem.logo : logo, (mask & 64) != 0 ? nativeAdItem.imageUrl : imageUrl, (mask & 128) != 0 ? nativeAdItem.image : image, (mask & 256) != 0 ? nativeAdItem.title : title, (mask & 512) != 0 ? nativeAdItem.description : description, (mask & 1024) != 0 ? nativeAdItem.age : age, (mask & 2048) != 0 ? nativeAdItem.adFormat : adFormat, (mask & 4096) != 0 ? nativeAdItem.actionButton : actionButton, (mask & 8192) != 0 ? nativeAdItem.juristicInfo : juristicInfo, (mask & 16384) != 0 ? nativeAdItem.events : events);
    }

    /**
     * componentN returns the Nth constructor argument, so component1 is id and component15 is
     * events; the boxing here leaves the value unchanged.
     */
    public final int component1() {
        return Integer.valueOf(getId()).intValue();
    }

    public final String component10() {
        return this.description;
    }

    public final String component11() {
        return this.age;
    }

    public final String component12() {
        return this.adFormat;
    }

    public final String component13() {
        return this.actionButton;
    }

    public final String component14() {
        return this.juristicInfo;
    }

    public final Events component15() {
        return this.events;
    }

    public final double component2() {
        return Double.valueOf(getBid()).doubleValue();
    }

    public final String component3() {
        return this.domain;
    }

    public final String component4() {
        return this.link;
    }

    public final String component5() {
        return this.systemLink;
    }

    public final String component6() {
        return this.logo;
    }

    public final String component7() {
        return this.imageUrl;
    }

    public final Bitmap component8() {
        return this.image;
    }

    public final String component9() {
        return this.title;
    }

    /**
     * Always returns a new item; a null in any of the four required arguments throws before
     * construction.
     */
    public final NativeAdItem copy(int id, double bid, String domain, String link, String systemLink, String logo, String imageUrl, Bitmap image, String title, String description, String age, String adFormat, String actionButton, String juristicInfo, Events events) {
        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
        Intrinsics.checkNotNullParameter(adFormat, "adFormat");
        Intrinsics.checkNotNullParameter(juristicInfo, "juristicInfo");
        Intrinsics.checkNotNullParameter(events, "events");
        return new NativeAdItem(id, bid, domain, link, systemLink, logo, imageUrl, image, title, description, age, adFormat, actionButton, juristicInfo, events);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NativeAdItem)) {
            return false;
        }
        NativeAdItem nativeAdItem = (NativeAdItem) other;
        if (getId() != nativeAdItem.getId() || Double.compare(getBid(), nativeAdItem.getBid()) != 0 || !Intrinsics.areEqual(this.domain, nativeAdItem.domain) || !Intrinsics.areEqual(this.link, nativeAdItem.link) || !Intrinsics.areEqual(this.systemLink, nativeAdItem.systemLink) || !Intrinsics.areEqual(this.logo, nativeAdItem.logo) || !Intrinsics.areEqual(this.imageUrl, nativeAdItem.imageUrl) || !Intrinsics.areEqual(this.image, nativeAdItem.image) || !Intrinsics.areEqual(this.title, nativeAdItem.title) || !Intrinsics.areEqual(this.description, nativeAdItem.description) || !Intrinsics.areEqual(this.age, nativeAdItem.age) || !Intrinsics.areEqual(this.adFormat, nativeAdItem.adFormat) || !Intrinsics.areEqual(this.actionButton, nativeAdItem.actionButton) || !Intrinsics.areEqual(this.juristicInfo, nativeAdItem.juristicInfo) || !Intrinsics.areEqual(this.events, nativeAdItem.events)) {
            return false;
        }
        return true;
    }

    public final String getActionButton() {
        return this.actionButton;
    }

    public final String getAdFormat() {
        return this.adFormat;
    }

    public final String getAge() {
        return this.age;
    }

    /**
     * Implements AdItem; equals, hashCode, toString and component2 read the bid through this
     * getter.
     */
    @Override // ru.melrivio.AdItem
    public double getBid() {
        return this.bid;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getDomain() {
        return this.domain;
    }

    public final Events getEvents() {
        return this.events;
    }

    /**
     * Implements AdItem; equals, hashCode, toString and component1 read the id through this
     * getter.
     */
    @Override // ru.melrivio.AdItem
    public int getId() {
        return this.id;
    }

    public final Bitmap getImage() {
        return this.image;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getJuristicInfo() {
        return this.juristicInfo;
    }

    public final String getLink() {
        return this.link;
    }

    public final String getLogo() {
        return this.logo;
    }

    public final String getSystemLink() {
        return this.systemLink;
    }

    public final String getTitle() {
        return this.title;
    }

    // The get...Value() forms its callers use, beside the getters above.
    public final String getActionButtonValue() {
        return getActionButton();
    }

    public final String getAdFormatValue() {
        return getAdFormat();
    }

    public final String getAgeValue() {
        return getAge();
    }

    public final String getDescriptionValue() {
        return getDescription();
    }

    public final String getDomainValue() {
        return getDomain();
    }

    public final Events getEventsValue() {
        return getEvents();
    }

    public final Bitmap getImageValue() {
        return getImage();
    }

    public final String getImageUrlValue() {
        return getImageUrl();
    }

    public final String getJuristicInfoValue() {
        return getJuristicInfo();
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold over the same fields equals compares, in the same order, so
        // equal items hash alike; null optional fields add 0. The start value is id * 31 +
        // Double.hashCode(bid), so id 2 with bid 1.0 gives 62 + 1072693248 = 1072693310 before the
        // domain step.
        int idAndBidHash = (Integer.valueOf(getId()).intValue() * 31) + Double.valueOf(getBid()).hashCode();
        String domain = this.domain;
        int actionButtonHash = 0;
        int withDomain = (idAndBidHash * 31) + (domain == null ? 0 : domain.hashCode());
        String link = this.link;
        int withLink = (withDomain * 31) + (link == null ? 0 : link.hashCode());
        String systemLink = this.systemLink;
        int withSystemLink = (withLink * 31) + (systemLink == null ? 0 : systemLink.hashCode());
        String logo = this.logo;
        // Logo and imageUrl are folded in one expression; imageUrl needs no null guard because the
        // constructor rejects null.
        int withImageUrl = (((withSystemLink * 31) + (logo == null ? 0 : logo.hashCode())) * 31) + this.imageUrl.hashCode();
        Bitmap image = this.image;
        int withImage = (withImageUrl * 31) + (image == null ? 0 : image.hashCode());
        String title = this.title;
        int withTitle = (withImage * 31) + (title == null ? 0 : title.hashCode());
        String description = this.description;
        int withDescription = (withTitle * 31) + (description == null ? 0 : description.hashCode());
        String age = this.age;
        int withAge = (withDescription * 31) + (age == null ? 0 : age.hashCode());
        String actionButton = this.actionButton;
        if (actionButton != null) {
            actionButtonHash = actionButton.hashCode();
        }
        // adFormat, juristicInfo and events are hashed directly as required fields; int overflow
        // wraps, as Java arithmetic defines.
        return (((((((withAge * 31) + this.adFormat.hashCode())
                * 31) + actionButtonHash)
                * 31) + this.juristicInfo.hashCode())
                * 31) + this.events.hashCode();
    }

    @Override
    public String toString() {
        // Lists every field in constructor order; the Bitmap prints through its own toString, not
        // as pixel data.
        return "NativeAdItem(id=" + getId() + ", bid=" + getBid() + ", domain=" + this.domain + ", link=" + this.link + ", systemLink=" + this.systemLink + ", logo=" + this.logo + ", imageUrl=" + this.imageUrl + ", image=" + this.image + ", title=" + this.title + ", description=" + this.description + ", age=" + this.age + ", adFormat=" + this.adFormat + ", actionButton=" + this.actionButton + ", juristicInfo=" + this.juristicInfo + ", events=" + this.events + ')';
    }

    /**
     * The four required references are checked before any field is assigned, so a failing check
     * leaves no partly built item; the other values are stored as given, without copying.
     */
    public NativeAdItem(int id, double bid, String domain, String link, String systemLink, String logo, String imageUrl, Bitmap image, String title, String description, String age, String adFormat, String actionButton, String juristicInfo, Events events) {
        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
        Intrinsics.checkNotNullParameter(adFormat, "adFormat");
        Intrinsics.checkNotNullParameter(juristicInfo, "juristicInfo");
        Intrinsics.checkNotNullParameter(events, "events");
        this.id = id;
        this.bid = bid;
        this.domain = domain;
        this.link = link;
        this.systemLink = systemLink;
        this.logo = logo;
        this.imageUrl = imageUrl;
        this.image = image;
        this.title = title;
        this.description = description;
        this.age = age;
        this.adFormat = adFormat;
        this.actionButton = actionButton;
        this.juristicInfo = juristicInfo;
        this.events = events;
    }
}

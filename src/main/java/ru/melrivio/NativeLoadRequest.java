/*
 * A request holder written in Java: both values are public and final, and the getters satisfy
 * AdParamsHolder for the Kotlin callers.
 */
package ru.melrivio;

import kotlin.jvm.internal.Intrinsics;

import ru.melrivio.mediation.AdParams;

/**
 * Pairs a placement id with its parameters. adParams must not be null, and placementId is stored
 * without range checks.
 */
public final class NativeLoadRequest implements AdParamsHolder {
    public final AdParams adParams;
    public final int placementId;

    public NativeLoadRequest(int placementId, AdParams adParams) {
        // Throws Kotlin's null-parameter exception before any field is set, so an instance never
        // holds null parameters.
        Intrinsics.checkNotNullParameter(adParams, "adParams");
        this.placementId = placementId;
        this.adParams = adParams;
    }

    @Override // ru.melrivio.AdParamsHolder
    public AdParams getAdParams() {
        return this.adParams;
    }

    @Override // ru.melrivio.AdParamsHolder
    public int getPlacementId() {
        return this.placementId;
    }
}

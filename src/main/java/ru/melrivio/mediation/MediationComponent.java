package ru.melrivio.mediation;

import androidx.annotation.Keep;

import callback.InitializationCallback;

/**
 * Contract for a mediation network: its key, initialization, logging switch and ad repository.
 */
@Keep
public interface MediationComponent {

    String getMediationKey();

    void init(InitializationCallback listener);

    void enableLogging(boolean enabled);

    MediationAdsRepository getRepository();
}

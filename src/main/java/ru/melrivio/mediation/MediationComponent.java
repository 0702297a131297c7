/*
 * A mediation network: its key, initialization with a callback, a logging switch, and its ad
 * repository.
 */
package ru.melrivio.mediation;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@Keep
public interface MediationComponent {

    String getMediationKey();

    void init(Function0<Unit> listener);

    void enableLogging(boolean enabled);

    MediationAdsRepository getRepository();
}

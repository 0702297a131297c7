/*
 * Mutable slot for one ActivityCallbacks, null until setCallbacks is called.
 */
package ru.melrivio;

public final class ActivityHolder {
    public ActivityCallbacks callbacks;

    public final ActivityCallbacks getCallbacks() {
        return this.callbacks;
    }

    public final void setCallbacks(ActivityCallbacks activityCallbacks) {
        this.callbacks = activityCallbacks;
    }
}

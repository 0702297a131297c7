/*
 * Mutable holder for one string, read with get and replaced with setValue.
 */
package ru.melrivio;

public interface StringHolder {
    String get();

    void setValue(String str);
}

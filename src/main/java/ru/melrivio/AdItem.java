/*
 * The minimum an ad exposes: a numeric id and a bid as a double.
 */
package ru.melrivio;

public interface AdItem {
    double getBid();

    int getId();
}

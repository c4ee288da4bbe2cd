/*
 * Pairs a boxed Long time with a name string, built either empty or from both values; time may
 * therefore be null.
 */
package com.garvenor.tjutils.Model;

public class SearchHistory {
    public Long time;
    public String name;

    public SearchHistory() {

    }
    public SearchHistory(Long time, String name) {
        this.time = time;
        this.name = name;
    }

    @Override
    public String toString() {
        return "SearchHistory{" +
                "time=" + time +
                ", name='" + name + '\'' +
                '}';
    }
}

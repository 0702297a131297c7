/*
 * Builds collections from varargs: a map that keeps insertion order, built from key-value pairs,
 * and a list that can grow.
 */
package collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import pairs.KeyValuePair;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static Map mapOfPairs(KeyValuePair... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (KeyValuePair pair : pairs) {
            // A repeated key keeps its first position but takes the later value, as LinkedHashMap
            // does.
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /** A new mutable list, unlike Arrays.asList. */
    public static ArrayList arrayListOf(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}

/*
 * Orders string-keyed HashMaps by the value under one key, ascending when order is "asc" in any
 * case and descending otherwise. Values under the key "int count" are compared as integers, and
 * values under any other key are compared as text ignoring case.
 */
package com.torvavel.diary.with.lock.secret.util;

import java.util.Comparator;
import java.util.HashMap;

public class HashMapComparator implements Comparator {

    private final String key;
    private final String order;

    @Override
    public int compare(Object firstObjToCompare, Object secondObjToCompare) {

        return this.compareMaps((HashMap) firstObjToCompare, (HashMap) secondObjToCompare);

    }

    public HashMapComparator(String key, String order) {

        this.key = key;
        this.order = order;

    }

    /**
     * Every map must hold the key with a non-null value, or the comparison throws. For "int count"
     * the value must also parse as an int.
     */
    public int compareMaps(HashMap<String, String> firstObjToCompare, HashMap<String, String> secondObjToCompare) {
        String firstObjString = firstObjToCompare.get(key);
        String secondObjString = secondObjToCompare.get(key);

        if (order.toLowerCase().contentEquals("asc")) {

            // Numeric order puts "9" before "10", whereas text order would put "10" first.
            if(key.contentEquals("int count")) {

                return (Integer.valueOf(firstObjToCompare.get(key))).compareTo((Integer.valueOf(secondObjToCompare.get(key))));
            }
            else
            return firstObjToCompare.get(key).toLowerCase().compareToIgnoreCase(secondObjToCompare.get(key).toLowerCase());

        } else {

            if(key.contentEquals("int count")) {

                return (Integer.valueOf(secondObjToCompare.get(key))).compareTo((Integer.valueOf(firstObjToCompare.get(key))));
            }
            else
            return secondObjToCompare.get(key).toLowerCase().compareToIgnoreCase(firstObjToCompare.get(key).toLowerCase());

        }

    }
}

package com.evrono.commerce.Class;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.Collection;

public class Filter {

    /**
     * The elements that match, in a new list, so the source may be changed while it is walked.
     */
    public static <T> ArrayList<T> filter(Collection<T> target, Predicate<T> predicate) {
        ArrayList<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * The first element that matches, or null.
     */
    public static <T> T filterForSingle(Collection<T> target, Predicate<T> predicate) {
        for (T element : target) {
            if (predicate.apply(element)) {
                return element;
            }
        }
        return null;
    }
}

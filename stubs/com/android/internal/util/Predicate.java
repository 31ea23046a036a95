// Stand-in for the hidden platform interface com.android.internal.util.Predicate, which the
// Android SDK does not publish and no package serves; the app's filters take one.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}

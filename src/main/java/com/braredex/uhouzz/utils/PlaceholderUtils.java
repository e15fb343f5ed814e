/*
 * Declares an empty final class with no members or behavior.
 */
package com.braredex.uhouzz.utils;

public final class PlaceholderUtils {
}

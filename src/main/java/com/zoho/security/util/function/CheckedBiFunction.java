/*
 * Two-argument function whose apply may throw any checked exception.
 */
package com.zoho.security.util.function;

@FunctionalInterface
public interface CheckedBiFunction<T, U, R> {
    R apply(T first, U second) throws Exception;
}

/*
 * One-argument function whose apply may throw any checked exception.
 */
package com.zoho.security.util.function;

@FunctionalInterface
public interface CheckedFunction<T, R> {
    R apply(T value) throws Exception;
}

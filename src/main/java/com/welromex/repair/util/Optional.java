/*
 * A minimal holder for a value that may be absent. empty wraps null, of rejects null with a
 * NullPointerException, and get throws NoSuchElementException when nothing is held, so callers
 * test isPresent first.
 */
package com.welromex.repair.util;

import java.util.NoSuchElementException;

/**
 * A value that may be absent, usable where RxJava forbids null.
 */
public final class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> empty() {
        return new Optional<>(null);
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) throw new NullPointerException();
        return new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) throw new NoSuchElementException("No value present");
        return value;
    }
}

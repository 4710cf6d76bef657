/*
 * Value filter whose equals matches -1 or any non-Integer, including null.
 */
package com.cyrazo.data.model.util;

public class IgnoreDefaultMinusOneIntFilter {

    @Override
    public boolean equals(Object o) {
        return !(o instanceof Integer) || ((Integer) o) == -1;
    }
}

/*
 * Immutable pair of a validity flag and a message that explains it, with a toString that prints
 * both.
 */
package com.branovex.drmtoday.rest.util;

/**
 * Whether a CustomerRightsToken is valid, and why.
 */
public class CustomerRightsTokenValidationResult {

    /**
     * Callers read these public final fields directly, because the class has no getters.
     */
    public final boolean valid;
    public final String message;

    public CustomerRightsTokenValidationResult(boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CustomerRightsTokenValidationResult{");
        sb.append("valid=").append(valid);
        sb.append(", message='").append(message).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

package com.branovex.drmtoday.rest.objects.crt;

/**
 * A purchase: the content may be played without time limits.
 */
public class PurchaseProfile implements Profile {

    @Override
    public String toString() {
        return "PurchaseProfile{}";
    }

    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return PurchaseProfile.class.hashCode();
    }
}

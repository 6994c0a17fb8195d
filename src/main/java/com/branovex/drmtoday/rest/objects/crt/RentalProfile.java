/*
 * Rental limits made of an absolute expiration date and a play duration, either of which may be
 * null to mean unset. Public constructors accept a primitive long and box it, and each passes
 * through the one private constructor, so the overload chosen decides which limits are set. The
 * no-arg constructor leaves both null for Jackson, and equals and hashCode compare both fields
 * null-safely.
 */
package com.branovex.drmtoday.rest.objects.crt;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class RentalProfile implements Profile {
    @JsonProperty
    public Date absoluteExpiration;
    /**
     * A Long rather than a long, so that "no play duration" can be told apart from zero.
     */
    @JsonProperty
    public Long playDuration;

    public RentalProfile(){
        // serialization
    }

    public RentalProfile(Date absoluteExpiration) {
        // A null literal cannot convert to long, so this call resolves to the private (Date, Long)
        // constructor.
        this(absoluteExpiration, null);
    }

    public RentalProfile(long playDuration) {
        // The cast is required because with a primitive long this call would resolve to the public
        // (Date, long) overload, which is itself a constructor calling back into this one.
        this(null, (Long) playDuration);
    }

    public RentalProfile(Date absoluteExpiration, long playDuration) {
        // Without the cast to Long this would resolve to this same constructor and fail to compile
        // as recursive invocation.
        this(absoluteExpiration, (Long) playDuration);
    }

    private RentalProfile(Date absoluteExpiration, Long playDuration) {
        this.absoluteExpiration = absoluteExpiration;
        this.playDuration = playDuration;
    }

    @Override
    public String toString() {
        return "RentalProfile{" +
                "absoluteExpiration=" + absoluteExpiration +
                ", playDuration=" + playDuration +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RentalProfile that = (RentalProfile) o;

        if (absoluteExpiration != null ? !absoluteExpiration.equals(that.absoluteExpiration) : that.absoluteExpiration != null) {
            return false;
        }
        if (playDuration != null ? !playDuration.equals(that.playDuration) : that.playDuration != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A null date adds 0; the play duration is folded in with the usual 31 multiplier.
        int result = absoluteExpiration != null ? absoluteExpiration.hashCode() : 0;
        result = 31 * result + (playDuration != null ? playDuration.hashCode() : 0);
        return result;
    }
}

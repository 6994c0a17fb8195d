/*
 * Jackson-bound value object holding three nullable Boolean output flags, with digital and
 * analogue starting as true and enforce as false. equals and hashCode cover all three fields and
 * treat two nulls as equal, so two instances with the same flag values compare and hash alike.
 */
package com.branovex.drmtoday.rest.objects.crt;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * With NON_NULL, a flag set to null is left out of the JSON rather than written as null; a fresh
 * instance writes all three because of the field defaults.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class OutputProtection {
    @JsonProperty
    public Boolean digital = true;
    @JsonProperty
    public Boolean analogue = true;
    @JsonProperty
    public Boolean enforce = false;

    @Override
    public String toString() {
        return "OutputProtection{" +
                "analogue=" + analogue +
                ", digital=" + digital +
                ", enforce=" + enforce +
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

        OutputProtection that = (OutputProtection) o;

        // A null flag matches only a null flag in the other object, and a non-null one is compared
        // by value.
        if (analogue != null ? !analogue.equals(that.analogue) : that.analogue != null) {
            return false;
        }
        if (digital != null ? !digital.equals(that.digital) : that.digital != null) {
            return false;
        }
        if (enforce != null ? !enforce.equals(that.enforce) : that.enforce != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Null fields add 0, so an instance with all three flags null hashes to 0.
        int result = digital != null ? digital.hashCode() : 0;
        result = 31 * result + (analogue != null ? analogue.hashCode() : 0);
        result = 31 * result + (enforce != null ? enforce.hashCode() : 0);
        return result;
    }
}

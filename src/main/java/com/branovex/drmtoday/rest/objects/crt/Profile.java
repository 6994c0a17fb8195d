package com.branovex.drmtoday.rest.objects.crt;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The profile of a CustomerRightsToken, written as DRMtoday documents it:
 * {@code "profile":{"purchase":{}}} or {@code "profile":{"rental":{...}}}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
@JsonSubTypes({
        @JsonSubTypes.Type(value = PurchaseProfile.class, name = "purchase"),
        @JsonSubTypes.Type(value = RentalProfile.class, name = "rental")
})
public interface Profile {
}

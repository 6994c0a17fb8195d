/*
 * Immutable location of an item, built from parsed name parts. Equality and hashing use all five
 * fields, while compareTo ignores the app number, so two places that differ only in it compare as
 * 0 yet are not equal. matches treats a missing app number on this place as a wildcard.
 */
package com.branovex.aws.query;

import com.branovex.aws.util.AwsRegion;
import com.branovex.drmtoday.util.ToStringUtils;
import com.google.common.collect.ComparisonChain;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.springframework.util.StringUtils;

/**
 * Place of an item: region, environment, stack, VPC and optional application number.
 */
public class Place implements Comparable<Place> {

    private final AwsRegion region;

    private final Environment environment;

    private final String stack;

    private final String vpcNo;

    /**
     * Null when no app number was given.
     */
    private final Integer appNo;

    public Place(AwsRegion region, Environment environment, String stack, String vpcNo, String appNo) {
        this.region = Objects.requireNonNull(region);
        this.environment = Objects.requireNonNull(environment);
        this.stack = Objects.requireNonNull(stack);
        this.vpcNo = Objects.requireNonNull(vpcNo);
        // Null, empty or whitespace-only text gives no app number; other text must parse as an int
        // or Integer.valueOf throws NumberFormatException, so "2" becomes 2.
        this.appNo = StringUtils.hasText(appNo) ? Integer.valueOf(appNo) : null;
    }

    public AwsRegion getRegion() {
        return region;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public String getStack() {
        return stack;
    }

    public String getVpcNo() {
        return vpcNo;
    }

    public Optional<Integer> getAppNo() {
        return Optional.ofNullable(appNo);
    }

    /**
     * @param item  item whose place is checked.
     * @return     true if all fields are equal; the application number only counts if this place has one.
     */
    public boolean matches(Item<?> item) {
        // A place with no app number matches items with app number 1 or none, but a place with app
        // number 2 does not match an item with none.
        Place itemPlace = item.getPlace();
        return Objects.equals(region, itemPlace.region) &&
                Objects.equals(environment, itemPlace.environment) &&
                Objects.equals(stack, itemPlace.stack) &&
                Objects.equals(vpcNo, itemPlace.vpcNo) &&
                (Objects.equals(appNo, itemPlace.appNo) || appNo == null);
    }

    @Override
    public int compareTo(@Nonnull Place other) {
        // Environment follows enum declaration order, TEST before STAGING before PRODUCTION; vpcNo
        // and stack compare as strings.
        return ComparisonChain.start()
                .compare(environment, other.environment)
                .compare(region, other.region)
                .compare(vpcNo, other.vpcNo)
                .compare(stack, other.stack)
                .result();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Place place = (Place) o;
        return Objects.equals(region, place.region) &&
                Objects.equals(environment, place.environment) &&
                Objects.equals(stack, place.stack) &&
                Objects.equals(vpcNo, place.vpcNo) &&
                Objects.equals(appNo, place.appNo);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps the two consistent.
        return Objects.hash(region, environment, stack, vpcNo, appNo);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getClass().getSimpleName());
        buf.append("{region=").append(region);
        buf.append("; environment=").append(environment);
        buf.append("; stack=").append(ToStringUtils.quote(stack));
        buf.append("; vpcNo=").append(ToStringUtils.quote(vpcNo));
        // The app number is printed unquoted, or as null when absent.
        buf.append("; appNo=").append(appNo);
        buf.append('}');
        return buf.toString();
    }

}

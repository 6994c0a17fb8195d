package com.branovex.aws.query;

import com.branovex.aws.util.AwsRegion;

import java.util.Optional;

/**
 * Defines a possibly environment-specific naming strategy.
 */
public interface NamingStrategy {

    /**
     * Parses item's place based on name and region.
     *
     * @param region of the item.
     * @param name   of the item.
     * @return optional item's place.
     */
    Optional<Place> parse(AwsRegion region, String name);

    /**
     * Produces the opposite of {@code parse}, i.e. name based on the place and passed in type name.
     *
     * @param place of the item.
     * @param type  of the item.
     * @return name, based on the given place and type.
     */
    String format(Place place, String type);

    /**
     * Splits data into its place and app components and delegates to the passed in function to produce application item.
     *
     * @param name        name of the item.
     * @param region      region of the item.
     * @param constructor function that takes the place and application name.
     */
    <T extends Item<?>> Optional<T> buildAppMatch(String name, AwsRegion region, AppBuilder<T> constructor);

    /**
     * Callback interface for the {@code buildAppMatch}.
     *
     * @param <T> return type.
     */
    @FunctionalInterface
    interface AppBuilder<T extends Item<?>> {

        /**
         * In DrmTodayNamingStrategy, a null return yields an empty Optional instead of an item.
         */
        T build(Place place, String app);

    }

}

/*
 * Maps DRMtoday-style names to Place values and back using two regular expressions. One matches
 * VPC-level names with an optional app number; the other matches application names that end in '-'
 * and the app name.
 */
package com.branovex.aws.query;

import com.branovex.aws.util.AwsRegion;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrmTodayNamingStrategy implements NamingStrategy {

    // "dt", environment, stack, "app" or "base", VPC letter, optional app number, then anything
    public static final Pattern PATTERN_VPC = Pattern.compile("dt(test|stag|prod)(.+?)(?:app|base)([a-z])(\\d)?.*");

    // "dt", environment, stack, "app", VPC letter, app number, "-" and the application name
    public static final Pattern PATTERN_APP = Pattern.compile("dt(test|stag|prod)(.+?)app([a-z])(\\d)\\-(.+)");

    @Override
    public Optional<Place> parse(AwsRegion region, String name) {
        Matcher matcher = PATTERN_VPC.matcher(name);
        // The lazy stack group ends at the earliest app or base followed by a letter; for example,
        // dtprodabcappb2-core gives PRODUCTION, stack abc, VPC b and app number 2. The regex
        // limits group 1 to test, stag or prod, so forShortName cannot throw here.
        if (matcher.matches()) {
            Place place = new Place(region,
                    Environment.forShortName(matcher.group(1)),
                    matcher.group(2),
                    matcher.group(3),
                    matcher.group(4));
            return Optional.of(place);
        }
        return Optional.empty();
    }

    @Override
    public String format(Place place, String type) {
        // PRODUCTION, stack abc, VPC b, app number 2 and type app give dtprodabcappb2; without an
        // app number, nothing is appended.
        return "dt" +
                place.getEnvironment().getShortName() +
                place.getStack() +
                type +
                place.getVpcNo() +
                place.getAppNo().map(Object::toString).orElse("");
    }

    @Override
    public <T extends Item<?>> Optional<T> buildAppMatch(String name, AwsRegion region,
                                                         AppBuilder<T> builder) {
        Matcher matcher = PATTERN_APP.matcher(name);
        if (matcher.matches()) {
            Place place = new Place(region,
                    Environment.forShortName(matcher.group(1)),
                    matcher.group(2),
                    matcher.group(3),
                    matcher.group(4));
            // A builder that returns null yields an empty Optional.
            return Optional.ofNullable(builder.build(place, matcher.group(5)));
        }
        return Optional.empty();
    }

}

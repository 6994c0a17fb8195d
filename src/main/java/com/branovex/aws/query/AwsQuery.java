package com.branovex.aws.query;

import com.branovex.aws.util.AwsRegion;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * General interface for building specific AWS queries.
 *
 * @param <T> type of the target items.
 */
public abstract class AwsQuery<T extends Item<?>> {

    /**
     * Backed by an EnumSet, so duplicates collapse and regions iterate in AwsRegion declaration
     * order. The set starts empty, and such a query lists nothing.
     */
    private final Set<AwsRegion> regions = EnumSet.noneOf(AwsRegion.class);

    /**
     * Replaces any earlier selection with every region in NON_META.
     */
    public void allRegions() {
        regions.clear();
        regions.addAll(AwsRegion.NON_META);
    }

    public void addRegions(Collection<AwsRegion> regions) {
        this.regions.addAll(regions);
    }

    public void setRegions(Collection<AwsRegion> regions) {
        this.regions.clear();
        this.regions.addAll(regions);
    }

    public void addRegions(AwsRegion... regions) {
        addRegions(Arrays.asList(regions));
    }

    public void setRegions(AwsRegion... regions) {
        setRegions(Arrays.asList(regions));
    }

    /**
     * Read-only view: later changes to the selection show through it.
     */
    public Set<AwsRegion> getRegions() {
        return Collections.unmodifiableSet(regions);
    }

    /**
     * List the target items in the given region; called by the query service.
     *
     * @param region         region to list.
     * @param namingStrategy naming strategy in use.
     * @return list of found items.
     */
    protected abstract List<T> list(AwsRegion region, NamingStrategy namingStrategy);

}

/*
 * An Item that also carries an application name, which is included in its sort order and in its
 * toString output.
 */
package com.branovex.aws.query;

import com.branovex.drmtoday.util.ToStringUtils;
import com.google.common.collect.ComparisonChain;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Represents an application, such as core, cms.
 *
 * @param <T> type of the data associated with this item, i.e the source object.
 */
public class AppItem<T> extends Item<T> {

    private final String app;

    public AppItem(T data, String name, Place place, String app) {
        super(data, name, place);
        this.app = Objects.requireNonNull(app);
    }

    /**
     * @return application name, e.g. "core".
     */
    public String getApp() {
        return app;
    }

    /**
     * Orders by environment, region, VPC, application number, stack and then application name,
     * unlike Place, which puts stack last and ignores the app number. The argument must be an
     * AppItem and both places need an application number; otherwise the cast or Optional.get
     * throws.
     */
    @Override
    public int compareTo(@Nonnull Item<T> item) {
        AppItem<T> other = (AppItem<T>) item;
        return ComparisonChain.start()
                .compare(getPlace().getEnvironment(), other.getPlace().getEnvironment())
                .compare(getPlace().getRegion(), other.getPlace().getRegion())
                .compare(getPlace().getVpcNo(), other.getPlace().getVpcNo())
                .compare(getPlace().getAppNo().get(), other.getPlace().getAppNo().get())
                .compare(getPlace().getStack(), other.getPlace().getStack())
                .compare(app, other.app)
                .result();
    }

    /**
     * Adds the quoted app after the base fields and before data.
     */
    @Override
    protected void appendFields(StringBuilder buf) {
        super.appendFields(buf);
        appendField(buf, "app", ToStringUtils.quote(app));
    }

}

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

    @Override
    public int compareTo(@Nonnull Item<T> item) {
        AppItem<T> cast = (AppItem<T>) item;
        return ComparisonChain.start()
                .compare(getPlace().getEnvironment(), cast.getPlace().getEnvironment())
                .compare(getPlace().getRegion(), cast.getPlace().getRegion())
                .compare(getPlace().getVpcNo(), cast.getPlace().getVpcNo())
                .compare(getPlace().getAppNo().get(), cast.getPlace().getAppNo().get())
                .compare(getPlace().getStack(), cast.getPlace().getStack())
                .compare(app, cast.app)
                .result();
    }

    @Override
    protected void appendFields(StringBuilder buf) {
        super.appendFields(buf);
        appendField(buf, "app", ToStringUtils.quote(app));
    }

}

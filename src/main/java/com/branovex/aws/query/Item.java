package com.branovex.aws.query;

import com.branovex.drmtoday.util.ToStringUtils;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Represents a single item, e.g. db or EC2 instance.
 *
 * @param <T> type of the data associated with this item, i.e the source object.
 */
public class Item<T> implements Comparable<Item<T>> {

    private final T data;

    private final String name;

    private final Place place;

    public Item(T data, String name, Place place) {
        // Data, name and place are all mandatory. A null for any of them throws
        // NullPointerException.
        this.data = Objects.requireNonNull(data);
        this.name = Objects.requireNonNull(name);
        this.place = Objects.requireNonNull(place);
    }

    public T getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public Place getPlace() {
        return place;
    }

    /**
     * Orders by place only, so two items in the same place compare as equal.
     */
    @Override
    public int compareTo(@Nonnull Item<T> item) {
        return place.compareTo(item.place);
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getClass().getSimpleName());
        buf.append("{name=").append(ToStringUtils.quote(name));
        buf.append("; place=").append(place);
        appendFields(buf);
        buf.append("; data=").append(data);
        buf.append('}');
        return buf.toString();
    }

    /**
     * Invoked by the {@code toString}, used by the child classes to append their fields; field name prefix is "; ",
     * the appended field's name and the "=" sign. Example use: {@code appendField(buf, "app", app);}.
     *
     * @param buf the buffer to append to.
     */
    protected void appendFields(StringBuilder buf) {
    }

    /**
     * Utility method for use in the {@code appendFields}.
     *
     * @param buf   the buffer to append to.
     * @param name  name of the field.
     * @param value value of the field.
     */
    protected final void appendField(StringBuilder buf, String name, Object value) {
        buf.append("; ").append(name).append('=').append(value);
    }

}

/*
 * An immutable pair of a name and a price. Its toString prints Product{name=..., price=...} using
 * the BigDecimal's own text, so a price of 9.90 keeps its trailing zero.
 */
package examples.spring;

import java.math.BigDecimal;

/**
 * A product as the example's {@link ProductConverter} builds it from properties.
 */
public class Product {
    private final String name;
    private final BigDecimal price;

    public Product(final String name, final BigDecimal price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Product{");
        sb.append("name=").append(name);
        sb.append(", price=").append(price);
        sb.append('}');
        return sb.toString();
    }
}

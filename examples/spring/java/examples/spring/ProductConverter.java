/*
 * Reads the name and price keys of a property map into a Product. A missing key or an unparsable
 * price becomes a PropertiesToObjectConverterException, so callers deal with only one checked
 * type.
 */
package examples.spring;

import com.branovex.spring.util.properties.PropertiesToObjectConverter;
import com.branovex.spring.util.properties.PropertiesToObjectConverterException;

import java.math.BigDecimal;
import java.util.Map;

/**
 * The example's own {@link PropertiesToObjectConverter}: {@code name} and {@code price} to a {@link Product}.
 */
public class ProductConverter implements PropertiesToObjectConverter<Product> {

    @Override
    public Product convert(final Map<String, String> properties) throws PropertiesToObjectConverterException {
        final String name = properties.get("name");
        final String price = properties.get("price");
        // Checked before parsing, so a missing price produces the "missing" message instead of a
        // NullPointerException from new BigDecimal(null).
        if (name == null || price == null) {
            throw new PropertiesToObjectConverterException("name or price missing in " + properties);
        }
        try {
            // The price keeps the scale of its text, so "9.90" stays 9.90. Text such as "abc", or
            // a value with surrounding spaces, throws NumberFormatException.
            return new Product(name, new BigDecimal(price));
        } catch (NumberFormatException e) {
            throw new PropertiesToObjectConverterException("Invalid price in " + properties, e);
        }
    }
}

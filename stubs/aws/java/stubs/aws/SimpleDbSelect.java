/*
 * Stands in for Amazon SimpleDB's select expressions in the AWS stand-in: parses
 * "select <output> from <domain> [where <expression>] [order by <attribute> [asc|desc]] [limit <n>]" and evaluates it
 * over a domain (`backquoted` unless it is letters, digits, _ and $, not starting with a digit). Output: *,
 * itemName(), count(*) or a list of attributes. Expression: comparisons (=, !=, >, >=, <,
 * <=, like, not like; values compared as strings), is [not] null, and, or, not, intersection and parentheses;
 * attributes `backquoted` or itemName(), values in double or single quotes. As in SimpleDB, an attribute is
 * multi-valued: the comparisons joined by and/or/not must hold for one value of each attribute they name, while
 * intersection joins the items that match each side; the order by attribute must appear in the where expression;
 * limit (default 100, at most 2500) is the page size.
 */
package stubs.aws;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.aws.AwsStandIn.Fault;

/**
 * One parsed select expression.
 */
final class SimpleDbSelect {

    private static final String ITEM_NAME = "itemName()";
    private static final Pattern HEAD = Pattern.compile("(?is)\\s*select\\s+(.+?)\\s+from\\s+(`(?:[^`]|``)+`|[A-Za-z_$][\\w$]*)(.*)");
    /**
     * SimpleDB also accepts the between and in operators and the every() function, but this stub
     * does not know them, so an expression using them fails here as an InvalidQueryExpression.
     */
    private static final Set<String> OPERATORS = new TreeSet<>(List.of("=", "!=", ">", ">=", "<", "<=", "like",
            "not like"));
    private static final Pattern TOKEN = Pattern.compile("\\s*(`(?:[^`]|``)*`|\"(?:[^\"]|\"\")*\"|'(?:[^']|'')*'"
            + "|!=|>=|<=|=|>|<|\\(|\\)|[\\w.\\-]+\\(\\)|[\\w.\\-]+)");

    final String domain;
    final int limit;
    private final String output;
    private final Node where;
    private String sortAttribute;
    private boolean ascending = true;
    private final List<String> tokens = new ArrayList<>();
    private int position;

    SimpleDbSelect(final String expression) {
        final Matcher head = HEAD.matcher(expression);
        if (!head.matches()) {
            throw invalid(expression);
        }
        output = head.group(1).trim();
        domain = name(head.group(2));
        final Matcher token = TOKEN.matcher(head.group(3));
        int end = 0;
        while (token.lookingAt()) {
            tokens.add(token.group(1));
            end = token.end();
            token.region(end, head.group(3).length());
        }
        if (!head.group(3).substring(end).trim().isEmpty()) {
            throw invalid(expression);
        }
        where = accept("where") ? intersection() : null;
        if (accept("order")) {
            expect("by");
            sortAttribute = attribute();
            ascending = !accept("desc");
            accept("asc");
            final Set<String> named = new TreeSet<>();
            if (where != null) {
                where.names(named);
            }
            if (!named.contains(sortAttribute)) {
                throw new Fault(400, "InvalidSortExpression", "The sort attribute must be present in at least one of"
                        + " the predicates.");
            }
        }
        limit = accept("limit") ? Integer.parseInt(next()) : 100;
        if (position != tokens.size() || limit < 1 || limit > 2500) {
            throw invalid(expression);
        }
    }

    boolean isCount() {
        return "count(*)".equalsIgnoreCase(output);
    }

    /**
     * @return the attributes to answer with: null for all, empty for none
     */
    Set<String> outputAttributes() {
        if ("*".equals(output)) {
            return null;
        }
        final Set<String> attributes = new LinkedHashSet<>();
        if (!ITEM_NAME.equals(output)) {
            for (String attribute : output.split(",")) {
                attributes.add(name(attribute.trim()));
            }
        }
        return attributes;
    }

    /**
     * @return the names of the domain's items that match, in item name order or sorted as asked
     */
    List<String> matches(final Map<String, Map<String, Set<String>>> items) {
        final List<String> matched = new ArrayList<>();
        for (Map.Entry<String, Map<String, Set<String>>> item : items.entrySet()) {
            if (where == null || matches(where, item.getKey(), item.getValue())) {
                matched.add(item.getKey());
            }
        }
        if (sortAttribute != null) {
            Comparator<String> order = Comparator.comparing(itemName -> sortValue(itemName, items.get(itemName)),
                    Comparator.nullsLast(Comparator.<String>naturalOrder()));
            matched.sort(ascending ? order : order.reversed());
        }
        return matched;
    }

    private String sortValue(final String itemName, final Map<String, Set<String>> item) {
        final Collection<String> values = values(sortAttribute, itemName, item);
        return values.isEmpty() ? null : Collections.min(values);
    }

    // evaluation: a node holds for an item if one value of each attribute it names makes it true

    private static boolean matches(final Node node, final String itemName, final Map<String, Set<String>> item) {
        final Set<String> names = new TreeSet<>();
        node.names(names);
        return anyBinding(node, new ArrayList<>(names), 0, new HashMap<>(), itemName, item);
    }

    private static boolean anyBinding(final Node node, final List<String> names, final int index,
                                      final Map<String, String> binding, final String itemName,
                                      final Map<String, Set<String>> item) {
        if (index == names.size()) {
            return node.test(binding, itemName, item);
        }
        final Collection<String> values = values(names.get(index), itemName, item);
        if (values.isEmpty()) {
            binding.put(names.get(index), null);
            return anyBinding(node, names, index + 1, binding, itemName, item);
        }
        for (String value : values) {
            binding.put(names.get(index), value);
            if (anyBinding(node, names, index + 1, binding, itemName, item)) {
                return true;
            }
        }
        return false;
    }

    private static Collection<String> values(final String name, final String itemName, final Map<String, Set<String>> item) {
        if (ITEM_NAME.equals(name)) {
            return Collections.singleton(itemName);
        }
        return item.getOrDefault(name, Collections.emptySet());
    }

    private interface Node {

        boolean test(Map<String, String> binding, String itemName, Map<String, Set<String>> item);

        /** adds the attributes this node compares, not those under an intersection */
        void names(Set<String> names);
    }

    // parsing, lowest precedence first: intersection, or, and, not

    private Node intersection() {
        Node node = or();
        while (accept("intersection")) {
            final Node left = node;
            final Node right = or();
            node = new Node() {
                @Override
                public boolean test(final Map<String, String> binding, final String itemName, final Map<String, Set<String>> item) {
                    return matches(left, itemName, item) && matches(right, itemName, item);
                }

                @Override
                public void names(final Set<String> names) {
                }
            };
        }
        return node;
    }

    private Node or() {
        Node node = and();
        while (accept("or")) {
            final Node left = node;
            final Node right = and();
            node = logical(left, right, false);
        }
        return node;
    }

    private Node and() {
        Node node = not();
        while (accept("and")) {
            final Node left = node;
            final Node right = not();
            node = logical(left, right, true);
        }
        return node;
    }

    private static Node logical(final Node left, final Node right, final boolean and) {
        return new Node() {
            @Override
            public boolean test(final Map<String, String> binding, final String itemName, final Map<String, Set<String>> item) {
                return and ? left.test(binding, itemName, item) && right.test(binding, itemName, item)
                        : left.test(binding, itemName, item) || right.test(binding, itemName, item);
            }

            @Override
            public void names(final Set<String> names) {
                left.names(names);
                right.names(names);
            }
        };
    }

    private Node not() {
        if (accept("not")) {
            final Node negated = not();
            return new Node() {
                @Override
                public boolean test(final Map<String, String> binding, final String itemName, final Map<String, Set<String>> item) {
                    return !negated.test(binding, itemName, item);
                }

                @Override
                public void names(final Set<String> names) {
                    negated.names(names);
                }
            };
        }
        if (accept("(")) {
            final Node inner = intersection();
            expect(")");
            return inner;
        }
        return comparison();
    }

    private Node comparison() {
        final String attribute = attribute();
        final String operator;
        final String value;
        if (accept("is")) {
            operator = accept("not") ? "is not null" : "is null";
            expect("null");
            value = null;
        } else {
            operator = accept("not") ? "not " + expect("like") : next().toLowerCase();
            if (!OPERATORS.contains(operator)) {
                throw invalid(operator);
            }
            value = literal(next());
        }
        final Pattern like = value == null ? null : Pattern.compile(Pattern.quote(value).replace("%", "\\E.*\\Q"),
                Pattern.DOTALL);
        return new Node() {
            @Override
            public boolean test(final Map<String, String> binding, final String itemName, final Map<String, Set<String>> item) {
                final String actual = binding.get(attribute);
                if (operator.startsWith("is")) {
                    return (actual == null) == "is null".equals(operator);
                }
                if (actual == null) {
                    return false;
                }
                final int order = actual.compareTo(value);
                switch (operator) {
                    case "=": return order == 0;
                    case "!=": return order != 0;
                    case ">": return order > 0;
                    case ">=": return order >= 0;
                    case "<": return order < 0;
                    case "<=": return order <= 0;
                    case "like": return like.matcher(actual).matches();
                    default: return !like.matcher(actual).matches();
                }
            }

            @Override
            public void names(final Set<String> names) {
                names.add(attribute);
            }
        };
    }

    private String attribute() {
        final String token = next();
        if (!token.startsWith("`") && !ITEM_NAME.equals(token) && !token.matches("[A-Za-z_][\\w.\\-]*")) {
            throw invalid(token);
        }
        return name(token);
    }

    private static String name(final String token) {
        return token.startsWith("`") ? token.substring(1, token.length() - 1).replace("``", "`") : token;
    }

    private static String literal(final String token) {
        final char quote = token.charAt(0);
        if (quote != '"' && quote != '\'') {
            throw invalid(token);
        }
        return token.substring(1, token.length() - 1).replace("" + quote + quote, "" + quote);
    }

    private boolean accept(final String keyword) {
        if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(keyword)) {
            position++;
            return true;
        }
        return false;
    }

    private String expect(final String keyword) {
        if (!accept(keyword)) {
            throw invalid(position < tokens.size() ? tokens.get(position) : "the end, expected " + keyword);
        }
        return keyword;
    }

    private String next() {
        if (position >= tokens.size()) {
            throw invalid("the end");
        }
        return tokens.get(position++);
    }

    private static Fault invalid(final String near) {
        return new Fault(400, "InvalidQueryExpression", "The specified query expression syntax is not valid: near "
                + near);
    }
}

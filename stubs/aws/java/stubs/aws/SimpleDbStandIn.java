/*
 * Stands in for Amazon SimpleDB (API version 2009-04-15) in the AWS stand-in: the form-encoded query actions
 * CreateDomain, DeleteDomain, ListDomains, PutAttributes (Replace, the Expected condition), BatchPutAttributes,
 * GetAttributes, Select (see SimpleDbSelect), DeleteAttributes and BatchDeleteAttributes, answered in SimpleDB's XML
 * and with its error codes. Domains, items and their multi-valued attributes are kept in memory; reads are always
 * consistent.
 */
package stubs.aws;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.nio.charset.StandardCharsets;

import stubs.aws.AwsStandIn.Fault;
import stubs.aws.AwsStandIn.Reply;

import static stubs.aws.AwsStandIn.element;

/**
 * SimpleDB's actions over the in-memory domains.
 */
final class SimpleDbStandIn {

    static final String VERSION = "2009-04-15";

    private static final int MAX_BATCH_ITEMS = 25;

    /** domain name to item name to attribute name to values */
    private final Map<String, Map<String, Map<String, Set<String>>>> domains = new TreeMap<>();

    synchronized Reply handle(final Map<String, String> params) {
        final String action = params.get("Action");
        try {
            final StringBuilder result = new StringBuilder();
            switch (String.valueOf(action)) {
                case "CreateDomain":
                    // Any non-empty name is accepted and there is no limit on the number of
                    // domains. SimpleDB allows only letters, digits, underscore, hyphen and dot in
                    // 3 to 255 characters, and by default 250 domains per account.
                    domains.putIfAbsent(required(params, "DomainName"), new TreeMap<>());
                    break;
                case "DeleteDomain":
                    domains.remove(required(params, "DomainName"));
                    break;
                case "ListDomains":
                    listDomains(params, result);
                    break;
                case "PutAttributes":
                    putAttributes(params);
                    break;
                case "BatchPutAttributes":
                    batchPutAttributes(params);
                    break;
                case "GetAttributes":
                    getAttributes(params, result);
                    break;
                case "DeleteAttributes":
                    deleteAttributes(domain(params), params.get("ItemName"), params, "");
                    break;
                case "BatchDeleteAttributes":
                    batchDeleteAttributes(params);
                    break;
                case "Select":
                    select(params, result);
                    break;
                default:
                    throw new Fault(400, "InvalidAction", "The action " + action + " is not valid for this web service.");
            }
            final StringBuilder xml = new StringBuilder("<" + action + "Response xmlns=\"http://sdb.amazonaws.com/doc/"
                    + VERSION + "/\">");
            if (result.length() > 0) {
                xml.append('<').append(action).append("Result>").append(result).append("</").append(action).append("Result>");
            }
            xml.append("<ResponseMetadata>");
            element(xml, "RequestId", AwsStandIn.requestId());
            // BoxUsage is a fixed figure here, in success and error replies alike, where SimpleDB
            // reports the machine usage each request took.
            element(xml, "BoxUsage", "0.0000219907");
            xml.append("</ResponseMetadata></").append(action).append("Response>");
            return Reply.xml(200, xml);
        } catch (Fault fault) {
            final StringBuilder xml = new StringBuilder("<Response><Errors><Error>");
            element(xml, "Code", fault.code);
            element(xml, "Message", fault.getMessage());
            element(xml, "BoxUsage", "0.0000219907");
            xml.append("</Error></Errors>");
            element(xml, "RequestID", AwsStandIn.requestId());
            return Reply.xml(fault.status, xml.append("</Response>"));
        }
    }

    private void listDomains(final Map<String, String> params, final StringBuilder result) {
        // MaxNumberOfDomains is not range-checked here, while SimpleDB rejects values outside 1 to
        // 100.
        final int max = Integer.parseInt(params.getOrDefault("MaxNumberOfDomains", "100"));
        final List<String> names = new ArrayList<>(domains.keySet());
        final int from = offset(params.get("NextToken"));
        final int to = Math.min(names.size(), from + max);
        for (String name : names.subList(Math.min(from, to), to)) {
            element(result, "DomainName", name);
        }
        if (to < names.size()) {
            element(result, "NextToken", token(to));
        }
    }

    private void putAttributes(final Map<String, String> params) {
        final Map<String, Map<String, Set<String>>> domain = domain(params);
        final String itemName = required(params, "ItemName");
        checkExpected(domain.get(itemName), params);
        put(domain, itemName, params, "");
    }

    private void batchPutAttributes(final Map<String, String> params) {
        final Map<String, Map<String, Set<String>>> domain = domain(params);
        final int n = countItems(params);
        for (int i = 1; i <= n; i++) {
            put(domain, params.get("Item." + i + ".ItemName"), params, "Item." + i + ".");
        }
    }

    private void getAttributes(final Map<String, String> params, final StringBuilder result) {
        final Map<String, Set<String>> item = domain(params).getOrDefault(required(params, "ItemName"),
                Collections.emptyMap());
        final Set<String> wanted = new HashSet<>();
        for (int i = 1; params.containsKey("AttributeName." + i); i++) {
            wanted.add(params.get("AttributeName." + i));
        }
        appendAttributes(result, item, wanted.isEmpty() ? null : wanted);
    }

    private void batchDeleteAttributes(final Map<String, String> params) {
        final Map<String, Map<String, Set<String>>> domain = domain(params);
        final int n = countItems(params);
        for (int i = 1; i <= n; i++) {
            deleteAttributes(domain, params.get("Item." + i + ".ItemName"), params, "Item." + i + ".");
        }
    }

    private void select(final Map<String, String> params, final StringBuilder result) {
        final SimpleDbSelect select = new SimpleDbSelect(required(params, "SelectExpression"));
        final Map<String, Map<String, Set<String>>> domain = domains.get(select.domain);
        if (domain == null) {
            throw new Fault(400, "NoSuchDomain", "The specified domain does not exist.");
        }
        final List<String> matched = select.matches(domain);
        final int from = Math.min(offset(params.get("NextToken")), matched.size());
        final int to = Math.min(matched.size(), from + select.limit);
        if (select.isCount()) {
            result.append("<Item><Name>Domain</Name><Attribute><Name>Count</Name><Value>").append(to - from)
                    .append("</Value></Attribute></Item>");
        } else {
            final Set<String> wanted = select.outputAttributes();
            for (String itemName : matched.subList(from, to)) {
                result.append("<Item>");
                element(result, "Name", itemName);
                if (wanted == null || !wanted.isEmpty()) {
                    appendAttributes(result, domain.get(itemName), wanted);
                }
                result.append("</Item>");
            }
        }
        if (to < matched.size()) {
            element(result, "NextToken", token(to));
        }
    }

    private static void checkExpected(final Map<String, Set<String>> item, final Map<String, String> params) {
        final String name = params.get("Expected.Name");
        if (name == null) {
            return;
        }
        final Set<String> current = item == null ? null : item.get(name);
        final String expected = params.get("Expected.Value");
        if ("false".equals(params.get("Expected.Exists"))) {
            if (current != null) {
                throw new Fault(409, "ConditionalCheckFailed", "Conditional check failed. Attribute (" + name
                        + ") value exists");
            }
        } else if (current == null) {
            throw new Fault(404, "AttributeDoesNotExist", "Attribute (" + name + ") does not exist");
        } else if (current.size() > 1) {
            throw new Fault(409, "MultiValuedAttribute", "Attribute (" + name + ") is multi-valued. Conditional check"
                    + " can only be performed on a single-valued attribute");
        } else if (!current.contains(expected)) {
            throw new Fault(409, "ConditionalCheckFailed", "Conditional check failed. Attribute (" + name
                    + ") value is (" + current.iterator().next() + ") but was expected (" + expected + ")");
        }
    }

    /**
     * No size limits are enforced here. SimpleDB rejects more than 256 name-value pairs per item
     * or per call, and names or values over 1024 bytes.
     */
    private static void put(final Map<String, Map<String, Set<String>>> domain, final String itemName,
                            final Map<String, String> params, final String prefix) {
        final Map<String, Set<String>> item = domain.computeIfAbsent(itemName, k -> new TreeMap<>());
        final Set<String> replaced = new HashSet<>();
        for (int i = 1; params.containsKey(prefix + "Attribute." + i + ".Name"); i++) {
            final String attribute = prefix + "Attribute." + i + ".";
            final String name = params.get(attribute + "Name");
            final Set<String> values = item.computeIfAbsent(name, k -> new LinkedHashSet<>());
            if ("true".equals(params.get(attribute + "Replace")) && replaced.add(name)) {
                values.clear();
            }
            values.add(params.getOrDefault(attribute + "Value", ""));
        }
        if (item.isEmpty()) {
            domain.remove(itemName);
        }
    }

    /**
     * Deletes the named attributes (only the given values when there are) or, when none are named, the whole item.
     */
    private static void deleteAttributes(final Map<String, Map<String, Set<String>>> domain, final String itemName,
                                         final Map<String, String> params, final String prefix) {
        final Map<String, Set<String>> item = domain.get(itemName);
        if (prefix.isEmpty()) {
            checkExpected(item, params);
        }
        if (item == null) {
            return;
        }
        if (!params.containsKey(prefix + "Attribute.1.Name")) {
            domain.remove(itemName);
            return;
        }
        for (int i = 1; params.containsKey(prefix + "Attribute." + i + ".Name"); i++) {
            final String name = params.get(prefix + "Attribute." + i + ".Name");
            final String value = params.get(prefix + "Attribute." + i + ".Value");
            if (value == null) {
                item.remove(name);
            } else if (item.containsKey(name)) {
                item.get(name).remove(value);
                if (item.get(name).isEmpty()) {
                    item.remove(name);
                }
            }
        }
        if (item.isEmpty()) {
            domain.remove(itemName);
        }
    }

    private static void appendAttributes(final StringBuilder xml, final Map<String, Set<String>> item,
                                         final Collection<String> wanted) {
        for (Map.Entry<String, Set<String>> attribute : item.entrySet()) {
            if (wanted == null || wanted.contains(attribute.getKey())) {
                for (String value : attribute.getValue()) {
                    xml.append("<Attribute>");
                    element(xml, "Name", attribute.getKey());
                    element(xml, "Value", value);
                    xml.append("</Attribute>");
                }
            }
        }
    }

    private Map<String, Map<String, Set<String>>> domain(final Map<String, String> params) {
        final Map<String, Map<String, Set<String>>> domain = domains.get(required(params, "DomainName"));
        if (domain == null) {
            throw new Fault(400, "NoSuchDomain", "The specified domain does not exist.");
        }
        return domain;
    }

    private static int countItems(final Map<String, String> params) {
        int n = 0;
        while (params.containsKey("Item." + (n + 1) + ".ItemName")) {
            n++;
        }
        if (n > MAX_BATCH_ITEMS) {
            throw new Fault(400, "NumberSubmittedItemsExceeded", "Too many items in a single call. Up to "
                    + MAX_BATCH_ITEMS + " items per call allowed.");
        }
        return n;
    }

    private static String required(final Map<String, String> params, final String name) {
        final String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Fault(400, "MissingParameter", "The request must contain the parameter " + name);
        }
        return value;
    }

    private static String token(final int offset) {
        return Base64.getEncoder().encodeToString(("offset:" + offset).getBytes(StandardCharsets.UTF_8));
    }

    private static int offset(final String token) {
        if (token == null) {
            return 0;
        }
        try {
            final String decoded = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
            return Integer.parseInt(decoded.substring("offset:".length()));
        } catch (RuntimeException e) {
            throw new Fault(400, "InvalidNextToken", "The specified next token is not valid.");
        }
    }
}

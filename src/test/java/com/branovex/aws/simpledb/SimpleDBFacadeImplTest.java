/*
 * Drives the SimpleDB facade bean against an AwsStandIn through domain creation and removal, batch
 * and single puts, reads, selects built with SelectBuilder, deletes, conditional puts and an id
 * counter. The server and the context start once for the class and keep their state between tests,
 * so each test uses domains no other test touches. A second bean, simpleDBFacadeOtherNode, gives
 * another facade over the same domains, so two of them can draw ids from one counter at the same
 * time.
 */
package com.branovex.aws.simpledb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.services.simpledb.model.Item;
import com.branovex.aws.AwsStandInTestSupport;
import com.branovex.aws.simpledb.api.Operation;
import com.branovex.aws.simpledb.api.SelectBuilder;
import com.branovex.aws.simpledb.api.SimpleDBConditionalCheckException;
import com.branovex.aws.simpledb.api.SimpleDBFacade;
import com.branovex.aws.simpledb.api.WhereExpressionAnd;
import com.branovex.aws.simpledb.api.WhereExpressionComparison;
import com.branovex.aws.simpledb.api.WhereExpressionNot;
import com.branovex.aws.simpledb.api.WhereExpressionOr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import stubs.aws.AwsStandIn;

/**
 * {@code SimpleDBFacadeImpl} as the context wires it, against the AWS stand-in; each test on domains of its own.
 */
class SimpleDBFacadeImplTest {

    private static AwsStandIn standIn;
    private static GenericXmlApplicationContext context;
    private static SimpleDBFacade facade;

    @BeforeAll
    static void start() throws Exception {
        standIn = AwsStandInTestSupport.start(false);
        context = AwsStandInTestSupport.context(standIn);
        // The bean is fetched by name because the context holds a second SimpleDBFacade, and a
        // lookup by type alone would find two.
        facade = context.getBean("simpleDBFacade", SimpleDBFacade.class);
    }

    @AfterAll
    static void stop() {
        context.close();
        standIn.close();
    }

    @Test
    void domainsAreCreatedListedAndDeleted() throws Exception {
        facade.createDomain("domains-1");
        facade.createDomain("domains-2");
        // containsAll rather than equality, because domains created by other tests may be listed
        // too.
        assertTrue(facade.listDomains().containsAll(Arrays.asList("domains-1", "domains-2")));
        assertEquals(0, count("domains-2"));
        facade.deleteDomain("domains-1");
        assertFalse(facade.listDomains().contains("domains-1"));
        assertTrue(facade.listDomains().contains("domains-2"));
    }

    @Test
    void itemsArePutInBlocksReadSelectedAndDeleted() throws Exception {
        facade.createDomain("items");
        final Map<String, Map<String, String>> items = new LinkedHashMap<>();
        // 2600 items, more than the 2500 of one select page. The zero-padded numbers make string
        // order equal number order, and parity alternates.
        for (int i = 0; i < 2600; i++) {
            items.put(String.format("item-%04d", i), attributes("n", String.format("%04d", i), "parity", i % 2 == 0 ? "even" : "odd"));
        }
        // All 2600 items are passed in one call, and per the test name the facade puts them in
        // blocks.
        facade.batchPutAttributes("items", items, false);
        // With replace true, parity is overwritten to seven while n keeps 0007. The two nulls give
        // no expected attribute, so this put carries no condition.
        facade.putAttributes("items", "item-0007", attributes("parity", "seven"), true, null, null);
        // A null list of attribute names returns every attribute of the item.
        assertEquals(attributes("n", "0007", "parity", "seven"), facade.getAttributes("items", "item-0007", null, true));

        // n between 0100 and 0110, not odd, or item-0007; newest first, three of them
        final SelectBuilder select = new SelectBuilder().setDomainName("items").setSort("n", false).setLimit(3)
                .setWhereExpression(new WhereExpressionOr()
                        .add(new WhereExpressionAnd()
                                .add(new WhereExpressionComparison(Operation.GREATEREQUALS, "n", "0100"))
                                .add(new WhereExpressionComparison(Operation.LESSEQUALS, "n", "0110"))
                                .add(new WhereExpressionNot()
                                        .setExpression(new WhereExpressionComparison(Operation.EQUALS, "parity", "odd"))))
                        .add(new WhereExpressionComparison(Operation.EQUALS, "itemName()", "item-0007")));
        // The itemName() branch matches item-0007, but with n sorted descending and a limit of 3,
        // only the three highest even n between 0100 and 0110 come back: 0110, 0108 and 0106.
        final List<Item> selected = facade.select(select, true);
        assertEquals(Arrays.asList("item-0110", "item-0108", "item-0106"), names(selected));
        // The attribute list becomes an order-keeping map, keeping the first value if a name
        // repeats.
        assertEquals(attributes("n", "0110", "parity", "even"), selected.get(0).getAttributes().stream()
                .collect(Collectors.toMap(a -> a.getName(), a -> a.getValue(), (a, b) -> a, LinkedHashMap::new)));

        // all names, streamed over two pages of at most 2500
        final List<String> streamed = new ArrayList<>();
        // ITEM_NAME_ONLY asks for names alone. The callback gets each item as it arrives, and the
        // 2600 names need two pages of at most 2500.
        facade.select(new SelectBuilder().setDomainName("items").outputList(SelectBuilder.OutputList.ITEM_NAME_ONLY),
                item -> streamed.add(item.getName()), false);
        // Matching the insertion order of the LinkedHashMap shows every name arrives once, in the
        // order the items were put.
        assertEquals(new ArrayList<>(items.keySet()), streamed);

        facade.deleteItem("items", "item-0000");
        // streamed still holds all names, so subList(1, 61) is item-0001 to item-0060; together
        // with item-0000 the first 61 items go.
        facade.deleteItems("items", streamed.subList(1, 61));
        // A deleted item reads back as an empty map, not as null or an error.
        assertEquals(Collections.emptyMap(), facade.getAttributes("items", "item-0060", null, true));
        // 2600 items minus the 61 deleted leaves 2539.
        assertEquals(2539, count("items"));

        // After truncateDomain the domain can still be counted, and it holds zero items.
        facade.truncateDomain("items");
        assertEquals(0, count("items"));
    }

    @Test
    void conditionalPutsFailWhenTheExpectationDoesNotHold() throws Exception {
        facade.createDomain("conditional");
        // Expecting version with a null value lets the put succeed only while no version exists;
        // this first put creates it as 1.
        facade.putAttributes("conditional", "key", attributes("version", "1"), true, "version", null);
        // The expectation of 1 holds, so version becomes 2.
        facade.putAttributes("conditional", "key", attributes("version", "2"), true, "version", "1");
        // Version is now 2, so an expectation of 1 fails.
        assertThrows(SimpleDBConditionalCheckException.class,
                () -> facade.putAttributes("conditional", "key", attributes("version", "3"), true, "version", "1"));
        // Version now exists, so expecting it to be absent fails.
        assertThrows(SimpleDBConditionalCheckException.class,
                () -> facade.putAttributes("conditional", "key", attributes("version", "3"), true, "version", null));
        // The item has no owner attribute, so expecting owner to be you fails.
        assertThrows(SimpleDBConditionalCheckException.class,
                () -> facade.putAttributes("conditional", "key", attributes("owner", "me"), true, "owner", "you"));
        // None of the failed puts changed the item, and with replace true version holds only 2 and
        // not both 1 and 2.
        assertEquals(attributes("version", "2"), facade.getAttributes("conditional", "key", null, true));
    }

    @Test
    void getNextIdHandsOutIncreasingIdsAlsoToTwoNodesAtOnce() throws Exception {
        facade.createDomain("sequences");
        // A new counter starts at 1 and each call adds 1.
        assertEquals(Arrays.asList(1L, 2L, 3L), Arrays.asList(facade.getNextId("sequences", "keys"),
                facade.getNextId("sequences", "keys"), facade.getNextId("sequences", "keys")));
        facade.createDomain("sequences-2");
        // Counters are per domain: the same name keys in another domain starts again at 1.
        assertEquals(1L, facade.getNextId("sequences-2", "keys"));

        final SimpleDBFacade otherNode = context.getBean("simpleDBFacadeOtherNode", SimpleDBFacade.class);
        // Both facades draw 30 ids each from the counter orders in sequences at the same time,
        // each passing 3 as the third argument.
        final CompletableFuture<List<Long>> first = CompletableFuture.supplyAsync(() -> nextIds(facade));
        final CompletableFuture<List<Long>> second = CompletableFuture.supplyAsync(() -> nextIds(otherNode));
        final Set<Long> all = new HashSet<>();
        // get() waits for each future; an exception inside nextIds surfaces as an
        // ExecutionException and fails the test.
        for (List<Long> ids : Arrays.asList(first.get(), second.get())) {
            for (int i = 1; i < ids.size(); i++) {
                // Ids must rise strictly within each facade's own sequence of calls.
                assertTrue(ids.get(i) > ids.get(i - 1), ids.toString());
            }
            all.addAll(ids);
        }
        // 60 distinct ids out of 60 calls means no id was handed to both facades.
        assertEquals(60, all.size());
    }

    private static List<Long> nextIds(final SimpleDBFacade node) {
        final List<Long> ids = new ArrayList<>();
        try {
            for (int i = 0; i < 30; i++) {
                ids.add(node.getNextId("sequences", "orders", 3));
            }
        } catch (Exception e) {
            // Wrapped as unchecked because the lambda given to supplyAsync cannot throw the
            // checked exception of getNextId.
            throw new IllegalStateException(e);
        }
        return ids;
    }

    /**
     * Adds up the first attribute of every returned item, parsed as a long.
     */
    private static long count(final String domain) throws Exception {
        // a count comes in pages too, one "Domain" item each
        return facade.select(new SelectBuilder().setDomainName(domain).outputList(SelectBuilder.OutputList.COUNT), true)
                .stream().mapToLong(item -> Long.parseLong(item.getAttributes().get(0).getValue())).sum();
    }

    private static List<String> names(final List<Item> items) {
        return items.stream().map(Item::getName).collect(Collectors.toList());
    }

    /**
     * Takes names and values alternately and keeps their order; an odd-length array throws
     * ArrayIndexOutOfBoundsException on its last name.
     */
    private static Map<String, String> attributes(final String... namesAndValues) {
        final Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }
}

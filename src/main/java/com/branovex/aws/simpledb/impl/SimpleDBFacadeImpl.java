/*
 * Wraps an Amazon SimpleDB client behind the facade: creating, deleting and listing domains,
 * single and batched attribute writes with an optional conditional check, attribute reads, paged
 * selects, item deletes and a sequence id allocator. Each remote call runs inside a new
 * ExponentialBackoffRetry built from the configured first wait and retry count, and SDK client
 * errors are turned into SimpleDBFacadeException. The setters must run before afterPropertiesSet,
 * which builds the client and two fixed-size thread pools. Batch puts and deletes cut their input
 * into blocks, submit each full block to a pool, send the last partial block on the calling
 * thread, then wait for every future. getNextId reserves ranges of ids through a conditional put
 * on a counter item and hands them out from an in-memory cache keyed by domain and sequence.
 */
package com.branovex.aws.simpledb.impl;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.simpledb.AmazonSimpleDBClient;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.BatchDeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.BatchPutAttributesRequest;
import com.amazonaws.services.simpledb.model.CreateDomainRequest;
import com.amazonaws.services.simpledb.model.DeletableItem;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.DeleteDomainRequest;
import com.amazonaws.services.simpledb.model.GetAttributesRequest;
import com.amazonaws.services.simpledb.model.GetAttributesResult;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.ListDomainsRequest;
import com.amazonaws.services.simpledb.model.ListDomainsResult;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.ReplaceableItem;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;
import com.amazonaws.services.simpledb.model.UpdateCondition;
import com.branovex.aws.simpledb.api.SelectBuilder;
import com.branovex.aws.simpledb.api.SimpleDBConditionalCheckException;
import com.branovex.aws.simpledb.api.SimpleDBFacade;
import com.branovex.aws.simpledb.api.SimpleDBFacadeException;
import com.branovex.aws.simpledb.api.SimpleDBItemHandler;
import com.branovex.aws.util.ExponentialBackoffRetry;
import com.branovex.aws.util.ExponentialBackoffRetryJob;
import com.branovex.aws.util.NonReturningExponentialBackoffRetryJob;
import com.branovex.drmtoday.util.DateUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;

/**
 * Provides several function on a SimpleDB cluster
 */
public class SimpleDBFacadeImpl implements SimpleDBFacade, InitializingBean, DisposableBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleDBFacadeImpl.class);

    /**
     * Prepended to a sequence name to form the item that holds its counter, so sequence "orders"
     * is stored in item "SEQUENCE_orders" of the given domain.
     */
    private static final String SEQUENCE_PREFIX = "SEQUENCE_";
    /**
     * Attribute of the sequence item holding the end of the last reserved range; getNextId reads
     * it and rewrites it with a conditional put.
     */
    private static final String SEQUENCE_COUNT_ATTRIBUTE = "count";
    /**
     * Range size used by the two-argument getNextId, so one remote reservation serves this many
     * ids from the local cache.
     */
    private static final int SEQUENCE_RANGE_SIZE = 100;

    /**
     * Read only in afterPropertiesSet, so changing it after the client has been built has no
     * effect.
     */
    private AWSCredentials awsCredentials;

    /**
     * Stays null when the setter only received null or blank values, in which case the client
     * keeps the SDK's default endpoint.
     */
    private String endpoint;

    /**
     * The exponentialBackoffRetried will retry to call the service if it runs into temporary Exceptions
     */
    private int exponentialBackoffRetries;

    /**
     * The first wait time during the first retry
     */
    private long exponentialBackoffFirstWait;

    /**
     * The put operation is executed by blocks not more then {@code batchPutBlockSize} items are put together in a batch
     */
    private int batchPutBlockSize;

    /**
     * Thread pool executor that controls the concurrently executed put block statements
     */
    private ThreadPoolExecutor putBlockThreadExecutor;

    /**
     * Thread pool executor that controls the concurrently executed delete block statements
     */
    private ThreadPoolExecutor deleteBlockThreadExecutor;
    /**
     * Attempt limit for reserving a new sequence range; optional with a default of 100, and used
     * instead of exponentialBackoffRetries by getNextId only.
     */
    private int sequenceRetries = 100;

    /**
     * Used as both core and maximum size of the matching pool, so each pool has a fixed number of
     * threads.
     */
    private int maximumPutBlockThreads;
    private int maximumDeleteBlockThreads;

    /**
     * Null until afterPropertiesSet runs, so no remote method may be called before the bean has
     * been initialised.
     */
    private AmazonSimpleDBClient amazonSimpleDBClient;

    /**
     * matches() requires the whole name to consist of letters, digits, underscores, hyphens or
     * dots, so "my-domain.v2" passes and "my domain" or an empty string fails.
     */
    private static Pattern ALLOWED_DOMAIN_NAME_PATTERN = Pattern.compile("[a-zA-Z0-9_\\-\\.]+");

    public SimpleDBFacadeImpl() {
    }

    /**
     * Set the credentials for SimpleDB. If set to null, the system will try to use node role
     *
     * @param awsCredentials
     */
    public void setAwsCredentials(AWSCredentials awsCredentials) {
        this.awsCredentials = awsCredentials;
    }

    @Required
    public void setEndpoint(String endpoint) {
        // Null or blank input is ignored instead of stored, so it keeps any endpoint set earlier
        // and otherwise leaves the field null.
        if (endpoint == null || endpoint.trim().length() == 0) {
            return;
        }


        this.endpoint = endpoint;
    }

    @Required
    public void setMaximumDeleteBlockThreads(int maximumDeleteBlockThreads) {
        this.maximumDeleteBlockThreads = maximumDeleteBlockThreads;
    }

    @Required
    public void setMaximumPutBlockThreads(int maximumPutBlockThreads) {
        this.maximumPutBlockThreads = maximumPutBlockThreads;
    }

    @Required
    public void setExponentialBackoffRetries(int exponentialBackoffRetries) {
        this.exponentialBackoffRetries = exponentialBackoffRetries;
    }

    @Required
    public void setExponentialBackoffFirstWait(long exponentialBackoffFirstWait) {
        this.exponentialBackoffFirstWait = exponentialBackoffFirstWait;
    }

    public void setSequenceRetries(int sequenceRetries) {
        this.sequenceRetries = sequenceRetries;
    }

    @Required
    public void setBatchPutBlockSize(int batchPutBlockSize) {
        // Items are grouped into batch put requests of exactly this many entries, in the input
        // map's iteration order, apart from the final partial block.
        this.batchPutBlockSize = batchPutBlockSize;
    }

    /**
     * Spring calls this after all properties are set; the client must exist before the endpoint is
     * applied, and the pools must exist before batchPutAttributes or deleteItems submits work to
     * them.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // Explicit credentials take precedence; otherwise the SDK's no-argument constructor looks
        // up credentials by itself.
        if(awsCredentials != null) {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.info("Using awsCredentials " + awsCredentials);
            }

            amazonSimpleDBClient = new AmazonSimpleDBClient(awsCredentials);
        } else {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.info("Trying to use node roles from aws");
            }

            amazonSimpleDBClient = new AmazonSimpleDBClient();
        }

        // The endpoint is only applied when one was configured, otherwise the client's default
        // endpoint stays in effect.
        if (endpoint != null) {
            amazonSimpleDBClient.setEndpoint(endpoint);
        }

        // Equal core and maximum sizes with an unbounded LinkedBlockingQueue give a fixed pool: at
        // most maximumPutBlockThreads blocks run at once and further blocks wait in the queue, so
        // the one-minute keep-alive never applies.
        putBlockThreadExecutor = new ThreadPoolExecutor(maximumPutBlockThreads, maximumPutBlockThreads, 1,
                TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
        deleteBlockThreadExecutor = new ThreadPoolExecutor(maximumDeleteBlockThreads, maximumDeleteBlockThreads, 1,
                TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public void destroy() throws Exception {
        LOGGER.info("Stopping thread pool executor");
        // shutdown stops new submissions but lets queued and running blocks finish; it does not
        // wait for them, so destroy returns at once.
        putBlockThreadExecutor.shutdown();
        LOGGER.info("Stopped thread pool executor");
        LOGGER.info("Stopping thread pool executor");
        deleteBlockThreadExecutor.shutdown();
        LOGGER.info("Stopped thread pool executor");
    }

    @Override
    public void createDomain(String domainName) throws SimpleDBFacadeException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("calling createDomain | [domainName='" + domainName + "']");
        }

        // Every public operation validates the domain name before building a request, so a bad
        // name fails without any remote call.
        validateDomainName(domainName);

        final CreateDomainRequest createDomainRequest = new CreateDomainRequest();
        createDomainRequest.setDomainName(domainName);

        // The same mapping follows every remote call in this class: AmazonClientException, caught
        // first although it is a RuntimeException, becomes the checked SimpleDBFacadeException;
        // other runtime exceptions pass through unchanged; any remaining checked exception from
        // the retry helper is wrapped in a RuntimeException.
        try {
            // A fresh retry helper is built for each call; the job only forwards the final request
            // object to the client, so every attempt sends the same request.
            new ExponentialBackoffRetry(exponentialBackoffFirstWait, exponentialBackoffRetries).execute(new NonReturningExponentialBackoffRetryJob() {
                @Override
                public void executeNR() throws Exception {
                    amazonSimpleDBClient.createDomain(createDomainRequest);
                }
            });
        } catch (AmazonClientException e) {
            throw new SimpleDBFacadeException("Caught Exception while trying to create domain " + domainName, e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Caught unhandled exception", e);
        }
    }

    @Override
    public void deleteDomain(String domainName) throws SimpleDBFacadeException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("calling deleteDomain | [domainName='" + domainName + "']");
        }

        validateDomainName(domainName);

        final DeleteDomainRequest deleteDomainRequest = new DeleteDomainRequest();
        deleteDomainRequest.setDomainName(domainName);
        try {
            new ExponentialBackoffRetry(exponentialBackoffFirstWait, exponentialBackoffRetries).execute(new NonReturningExponentialBackoffRetryJob() {
                @Override
                public void executeNR() throws Exception {
                    amazonSimpleDBClient.deleteDomain(deleteDomainRequest);
                }
            });
        } catch (AmazonClientException e) {
            throw new SimpleDBFacadeException("Caught Exception while trying to delete domain " + domainName, e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Caught unhandled exception", e);
        }
    }

    @Override
    public List<String> listDomains() throws SimpleDBFacadeException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("calling listDomains");
        }

        // Collects all pages into one list in the order the service returned them.
        List<String> ret = new LinkedList<String>();
        String nextToken = null;
        // Runs at least once with no token; each response's next token is put on the following
        // request, and the loop ends when the service returns none, so three pages of names cost
        // three requests.
        do {
            // A new request object per page, because the anonymous job must capture a final
            // variable.
            final ListDomainsRequest listDomainsRequest = new ListDomainsRequest();
            if(nextToken != null) {
                listDomainsRequest.setNextToken(nextToken);
            }

            final ListDomainsResult listDomainsResult;
            try {
                listDomainsResult = new ExponentialBackoffRetry(exponentialBackoffFirstWait, exponentialBackoffRetries)
                        .execute(new ExponentialBackoffRetryJob<ListDomainsResult>() {
                            @Override
                            public ListDomainsResult execute() throws Exception {
                                return amazonSimpleDBClient.listDomains(listDomainsRequest);
                            }
                        });
            } catch (AmazonClientException e) {
                throw new SimpleDBFacadeException("Caught Exception while trying to list domain names", e);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException("Caught unhandled exception", e);
            }

            nextToken = listDomainsResult.getNextToken();
            List<String> domainNames = listDomainsResult.getDomainNames();
            // A page with null or no names adds nothing but still advances the token.
            if(domainNames != null && domainNames.size() > 0) {
                ret.addAll(domainNames);
            }
        } while(nextToken != null);

        return ret;
    }

    @Override
    public void putAttributes(String domainName, String itemName, Map<String, String> attributesMap, boolean replaceAttributes, String expectedAttribute, String expectedValue) throws SimpleDBFacadeException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("calling putAttributes | [domainName='" + domainName + "', itemName='" + itemName + "']");
        }

        validateDomainName(domainName);

        final PutAttributesRequest putAttributesRequest = new PutAttributesRequest();
        putAttributesRequest.setDomainName(domainName);
        putAttributesRequest.setItemName(itemName);

        // The condition is only added when expectedAttribute is non-blank: with a non-null
        // expectedValue the put succeeds only if the attribute currently has that value, with a
        // null expectedValue only if the attribute does not exist yet; getNextId uses both forms.
        if(expectedAttribute != null && expectedAttribute.trim().length() > 0) {
            UpdateCondition expected = new UpdateCondition();
            expected.setName(expectedAttribute);
            if(expectedValue != null) {
                expected.setValue(expectedValue);
                expected.setExists(true);
            } else {
                expected.setExists(false);
            }

            putAttributesRequest.setExpected(expected);
        }

        LinkedList<ReplaceableAttribute> attributes = new LinkedList<ReplaceableAttribute>();
        // Each map entry becomes one attribute; when replaceAttributes is set, the existing values
        // under that name are replaced rather than stored alongside the new value.
        for (Map.Entry<String, String> attributesMapEntry : attributesMap.entrySet()) {
            ReplaceableAttribute replaceableAttribute = new ReplaceableAttribute();
            if (replaceAttributes) {
                replaceableAttribute.setReplace(true);
            }
            replaceableAttribute.setName(attributesMapEntry.getKey());
            replaceableAttribute.setValue(attributesMapEntry.getValue());
            attributes.add(replaceableAttribute);
        }
        putAttributesRequest.setAttributes(attributes);

        try {
            new ExponentialBackoffRetry(exponentialBackoffFirstWait, exponentialBackoffRetries).execute(new NonReturningExponentialBackoffRetryJob() {
                @Override
                public void executeNR() throws Exception {
                    amazonSimpleDBClient.putAttributes(putAttributesRequest);
                }
            });
        } catch (AmazonClientException e) {
            // The two service error codes for an unmet condition become
            // SimpleDBConditionalCheckException, so callers such as getNextId can tell a lost race
            // apart from other service failures.
            if(e instanceof AmazonServiceException && ("ConditionalCheckFailed".equals(((AmazonServiceException) e).getErrorCode()) || "AttributeDoesNotExist".equals(((AmazonServiceException) e).getErrorCode()))) {
                throw new SimpleDBConditionalCheckException("ConditionalCheck failed", e);
            }

            throw new SimpleDBFacadeException("Caught Exception while trying put attributes to the domain " + domainName, e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Caught unhandled exception", e);
        }
    }

    @Override
    public void batchPutAttributes(String domainName, Map<String, Map<String, String>> attributesById,
                                    boolean replaceAttributes) throws SimpleDBFacadeException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("calling batchPutAttributes | [domainName='" + domainName + "', #attributesById='" + attributesById.size() + "']");
        }

        // LinkedHashMap keeps the caller's iteration order inside each block.
        Map<String, Map<String, String>> block = new LinkedHashMap<String, Map<String, String>>();
        List<Future<BatchPutAttributesBlockCallable>> futures = new LinkedList<Future<BatchPutAttributesBlockCallable>>();
        // An entry is added while the block is below the limit; once it holds exactly
        // batchPutBlockSize entries it is submitted to the put pool and replaced by a new map, so
        // the submitted map is never touched again here. With 60 entries and a block size of 25,
        // two blocks of 25 go to the pool and the last 10 are sent on this thread.
        for (Map.Entry<String, Map<String, String>> attributesByIdEntry : attributesById.entrySet()) {
            if (block.size() < batchPutBlockSize) {
                block.put(attributesByIdEntry.getKey(), attributesByIdEntry.getValue());
            }
            if (block.size() == batchPutBlockSize) {
                BatchPutAttributesBlockCallable batchPutAttributesBlockCallable = new BatchPutAttributesBlockCallable(domainName, block, replaceAttributes);
                futures.add(putBlockThreadExecutor.submit(batchPutAttributesBlockCallable));
                block = new LinkedHashMap<String, Map<String, String>>();
            }
        }

        // The remainder is sent synchronously before any future is awaited, so an exception here
        // propagates before the pool results are checked.
        if (block.size() > 0) {
            batchPutAttributesBlock(domainName, block, replaceAttributes);
        }

        // Futures are awaited in submission order; the first block that failed ends the loop with
        // a SimpleDBFacadeException wrapping the ExecutionException, and on success the call
        // returns only after every block has completed.
        for (Future<BatchPutAttributesBlockCallable> future : futures) {
            try {
                future.get();
            } catch (InterruptedException e) {
                throw new SimpleDBFacadeException("Execution was interrupted", e);
            } catch (ExecutionException e) {
                throw new SimpleDBFacadeException("Exception while execution", e);
            }
        }
    }

    /**
     * Lets one block run on the put pool; it holds the block captured at submission and returns
     * itself only so the future has a value.
     */
    private class BatchPutAttributesBlockCallable implements Callable<BatchPutAttributesBlockCallable> {
        final String domainName;
        final Map<String, Map<String, String>> attributesById;
        final boolean replaceAttributes;

        private BatchPutAttributesBlockCallable(String domainName, Map<String, Map<String, String>> attributesById,
                                                boolean replaceAttributes) {
            this.domainName = domainName;
            this.attributesById = attributesById;
            this.replaceAttributes = replaceAttributes;
        }

        @Override
        public BatchPutAttributesBlockCallable call() throws Exception {
            batchPutAttributesBlock(domainName, attributesById, replaceAttributes);
            return this;
        }
    }

    /**
     * Sends one block as a single BatchPutAttributes request, on either the calling thread or a
     * pool thread; callers keep the block at batchPutBlockSize entries or fewer.
     */
    private void batchPutAttributesBlock(String domainName, Map<String, Map<String, String>> attributesById, boolean replaceAttributes) throws SimpleDBFacadeException {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("calling batchPutAttributesBlock | [domainName='" + domainName + "', #attributesById='" + attributesById.size() + "', " +
                    "replaceAttributes='" + replaceAttributes + "']");
        }

        validateDomainName(domainName);

        final BatchPutAttributesRequest batchPutAttributesRequest = new BatchPutAttributesRequest();
        batchPutAttributesRequest.setDomainName(domainName);
        LinkedList<ReplaceableItem> items = new LinkedList<ReplaceableItem>();
        // Each item id becomes one ReplaceableItem built by createReplaceableItem with the same
        // replace flag for all of its attributes.
        for (Map.Entry<String, Map<String, String>> attributesByIdEntry : attributesById.entrySet()) {
            ReplaceableItem replaceableItem = createReplaceableItem(attributesByIdEntry.getKey(),
                    attributesByIdEntry.getValue(), replaceAttributes);
            items.add(replaceableItem);
        }
        batchPutAttributesRequest.setItems(items);

        try {
            new ExponentialBackoffRetry(exponentialBackoffFirstWait, exponentialBackoffRetries).execute(new NonReturningExponentialBackoffRetryJob() {
                @Override
                public void executeNR() throws Exception {
                    amazonSimpleDBClient.batchPutAttributes(batchPutAttributesRequest);
                }
            });
        } catch (AmazonClientException e) {
            throw new SimpleDBFacadeException("Caught Exception while trying batch put attributes to the domain " + domainName, e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Caught unhandled exception", e);
        }
    }


    @Override
    public Map<String, String> getAttributes(String domainName, String itemName, Collection<String> attributeNames,
                                             boolean consistentRead) throws SimpleDBFacadeException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("calling getAttributes | [domainName='" + domainName + "', itemName='" + itemName + "']");
        }

        validateDomainName(domainName);

        final GetAttributesRequest getAttributesRequest = new GetAttributesRequest();
        getAttributesRequest.setDomainName(domainName);
        getAttributesRequest.setItemName(itemName);
        // Null or empty names leave the request unfiltered, so the service returns every attribute
        // of the item.
        if(attributeNames != null && attributeNames.size() > 0) {
            getAttributesRequest.setAttributeNames(attributeNames);
        }
        // A consistent read reflects all writes that completed before it, which getNextId needs
        // when it reads the current counter.
        getAttributesRequest.setConsistentRead(consistentRead);

        final GetAttributesResult attributesResult;
        try {
            attributesResult = new ExponentialBackoffRetry(exponentialBackoffFirstWait,
                    exponentialBackoffRetries).execute(new ExponentialBackoffRetryJob<GetAttributesResult>() {
                @Override
                public GetAttributesResult execute() throws Exception {
                    return amazonSimpleDBClient.getAttributes(getAttributesRequest);
                }
            });
        } catch (AmazonClientException e) {
            throw new SimpleDBFacadeException("Caught Exception while trying batch put attributes to the domain " +
                    domainName, e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Caught unhandled exception", e);
        }

        // Never returns null: a missing item or one without attributes gives an empty map, and
        // LinkedHashMap keeps the response order.
        Map<String, String> ret = new LinkedHashMap<String, String>();

        if(attributesResult == null || attributesResult.getAttributes() == null ||
                attributesResult.getAttributes().size() == 0) {
            return ret;
        }

        List<Attribute> attributes = attributesResult.getAttributes();

        // When one name has several values, each later value overwrites the earlier one, so only
        // the last value per name is kept.
        for (Attribute attribute : attributes) {
            ret.put(attribute.getName(), attribute.getValue());
        }

        return ret;
    }

    @Override
    public List<Item> select(SelectBuilder selectBuilder, boolean consistentRead) throws SimpleDBFacadeException {
        // Collects the items of every page through the handler-based select below, so the
        // builder's limit caps the list size.
        final List<Item> ret = new LinkedList<Item>();
        select(selectBuilder, new SimpleDBItemHandler() {
            @Override
            public void handleItem(Item item) throws SimpleDBFacadeException {
                ret.add(item);
            }
        }, consistentRead);
        return ret;
    }

    @Override
    public void select(SelectBuilder selectBuilder, SimpleDBItemHandler simpleDBItemHandler, boolean consistentRead) throws SimpleDBFacadeException {
        LOGGER.debug("calling select | [selectExpression='{}', consistentRead='{}']", selectBuilder, consistentRead);

        // The token drives paging and overallItems counts handled items across all pages to
        // enforce the builder's limit.
        String nextToken = null;
        int overallItems = 0;

        final long overallStartTime = System.nanoTime();
        do {
            long startTime = System.nanoTime();
            final SelectRequest selectRequest = new SelectRequest();
            // The same expression is regenerated from the builder for each page; only the next
            // token differs between requests.
            selectRequest.setSelectExpression(selectBuilder.toString());
            // consistentRead is only set when true, otherwise the service default applies.
            if (consistentRead) {
                selectRequest.setConsistentRead(true);
            }

            if(nextToken != null) {
                selectRequest.setNextToken(nextToken);
            }

            final SelectResult select;
            try {
                select = new ExponentialBackoffRetry(exponentialBackoffFirstWait, exponentialBackoffRetries)
                        .execute(new ExponentialBackoffRetryJob<SelectResult>() {
                            @Override
                            public SelectResult execute() throws Exception {
                                return amazonSimpleDBClient.select(selectRequest);
                            }
                        });
            } catch (AmazonClientException e) {
                throw new SimpleDBFacadeException("Caught Exception while trying to execute select expression", e);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException("Caught unhandled exception", e);
            }

            // The first timing covers the initial request and later ones cover follow-up pages;
            // they measure the remote call only, not item handling.
            if(nextToken == null) {
                LOGGER.trace("Selecting took {}ns", DateUtils.printTimeDiffNanos(System.nanoTime() - startTime));
            } else {
                LOGGER.trace("Selecting next batch took {}ns", DateUtils.printTimeDiffNanos(System.nanoTime() - startTime));
            }

            // Read before handling the items so that the limit check below can still clear it.
            nextToken = select.getNextToken();

            startTime = System.nanoTime();

            // nItems is the page size and is only logged, so it counts all items of the page even
            // when handling stopped early at the limit.
            int nItems = 0;
            List<Item> items = select.getItems();
            if(items != null && items.size() > 0) {
                nItems = items.size();
                for (Item item : items) {
                    simpleDBItemHandler.handleItem(item);
                    ++overallItems;

                    // The handler is called until the running total reaches getLimit(); with a
                    // limit of 150 and pages of 100, the first page handles 100 items, the second
                    // handles 50 and the rest of that page is dropped.
                    if(overallItems >= selectBuilder.getLimit()) {
                        break;
                    }
                }
            }

            // Reaching the limit clears the token so no further page is requested, even when the
            // service would return more.
            if(overallItems >= selectBuilder.getLimit()) {
                nextToken = null;
            }

            LOGGER.trace("Handling of {} items took {}ns", String.valueOf(nItems), DateUtils.printTimeDiffNanos(System.nanoTime() - startTime));
        } while(nextToken != null);

        LOGGER.debug("Complete select with handling took {}ns", DateUtils.printTimeDiffNanos(System.nanoTime() - overallStartTime));
    }

    @Override
    public void truncateDomain(String domainName) throws SimpleDBFacadeException {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("calling truncateDomain | [domainName='" + domainName + "']");
        }

        validateDomainName(domainName);

        // Only item names are needed for deletion, so the select returns names without attributes.
        SelectBuilder selectBuilder = new SelectBuilder()
                .setDomainName(domainName)
                .outputList(SelectBuilder.OutputList.ITEM_NAME_ONLY);

        // Starts at -1 so the loop runs at least once; it ends only after a select returns no
        // items at all.
        int lastSelectSize = -1;

        while (lastSelectSize != 0) {
            // A consistent read keeps names deleted in the previous pass from being returned
            // again.
            List<Item> select = select(selectBuilder, true);
            lastSelectSize = select.size();

            if(select.size() > 0) {
                List<String> itemNames = new LinkedList<String>();
                for (Item item : select) {
                    itemNames.add(item.getName());
                }

                deleteItems(domainName, itemNames);
            }
        }
    }

    @Override
    public void deleteItems(String domainName, Collection<String> itemNames)
            throws SimpleDBFacadeException {
        List<String> block = new LinkedList<String>();
        // Blocks are cut by count alone; with 60 names, two blocks of 25 go to the delete pool and
        // the last 10 are deleted on this thread.
        int blockSize = 25; // 25 is the maximum batch size
        List<Future<DeleteBlockCallable>> futures = new LinkedList<Future<DeleteBlockCallable>>();
        for (String itemName : itemNames) {
            if (block.size() < blockSize) {
                block.add(itemName);
            }
            // A full block is submitted and replaced by a new list, so the submitted list is not
            // modified afterwards.
            if (block.size() == blockSize) {
                DeleteBlockCallable deleteBlockCallable = new DeleteBlockCallable(domainName, block);
                futures.add(deleteBlockThreadExecutor.submit(deleteBlockCallable));
                block = new LinkedList<String>();
            }

        }

        // The remainder is deleted synchronously before the futures are awaited, so its exception
        // surfaces first.
        if (block.size() > 0) {
            deleteItemsBlock(domainName, block);
        }

        // Awaited in submission order; the first failed block ends the loop with a
        // SimpleDBFacadeException, and success means every block was deleted.
        for (Future<DeleteBlockCallable> future : futures) {
            try {
                future.get();
            } catch (InterruptedException e) {
                throw new SimpleDBFacadeException("Execution was interrupted", e);
            } catch (ExecutionException e) {
                throw new SimpleDBFacadeException("Exception while execution", e);
            }
        }
    }

    /**
     * Lets one block of names run on the delete pool; it returns itself only so the future carries
     * a value.
     */
    private class DeleteBlockCallable implements Callable<DeleteBlockCallable> {
        final String domainName;
        final Collection<String> itemNames;

        private DeleteBlockCallable(String domainName, Collection<String> itemNames) {
            this.domainName = domainName;
            this.itemNames = itemNames;
        }

        @Override
        public DeleteBlockCallable call() throws Exception {
            deleteItemsBlock(domainName, itemNames);
            return this;
        }
    }


    /**
     * Deletes up to one block of items: an empty collection only logs a warning, one name goes
     * through deleteItem, and two or more names are sent as one BatchDeleteAttributes request.
     */
    public void deleteItemsBlock(String domainName, Collection<String> itemNames)
            throws SimpleDBFacadeException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.trace("calling deleteItemsBlock | [domainName='" + domainName + "', #itemNames='" + itemNames.size() + "']");
        }

        // The domain is validated before the empty check, so an invalid name fails even when there
        // is nothing to delete.
        validateDomainName(domainName);

        if (itemNames == null || itemNames.size() == 0) {
            LOGGER.warn("deleteItems got called with no itemNames to delete for domainName '" + domainName + "'");
            return;
        }

        // A single name uses the plain DeleteAttributes request instead of a batch of one.
        if (itemNames.size() == 1) {
            deleteItem(domainName, itemNames.iterator().next());
            return;
        }

        final BatchDeleteAttributesRequest batchDeleteAttributesRequest = new BatchDeleteAttributesRequest();
        batchDeleteAttributesRequest.setDomainName(domainName);

        // A DeletableItem carrying only its name and no attributes removes the whole item.
        LinkedList<DeletableItem> items = new LinkedList<DeletableItem>();
        for (String itemName : itemNames) {
            DeletableItem item = new DeletableItem();
            item.setName(itemName);
            items.add(item);
        }
        batchDeleteAttributesRequest.setItems(items);
        try {
            new ExponentialBackoffRetry(exponentialBackoffFirstWait, exponentialBackoffRetries).execute(new NonReturningExponentialBackoffRetryJob() {
                @Override
                public void executeNR() throws Exception {
                    amazonSimpleDBClient.batchDeleteAttributes(batchDeleteAttributesRequest);
                }
            });
        } catch (AmazonClientException e) {
            throw new SimpleDBFacadeException("Caught Exception while trying to " +
                    "delete the items " + items + " from domain '" + domainName + "'", e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Caught unhandled exception", e);
        }
    }

    @Override
    public void deleteItem(String domainName, String item)
            throws SimpleDBFacadeException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("calling deleteItem | [domainName='" + domainName + "', item='" + item + "']");
        }
        validateDomainName(domainName);

        // With no attributes on the request, SimpleDB deletes every attribute and so the whole
        // item.
        final DeleteAttributesRequest deleteAttributesRequest = new DeleteAttributesRequest();
        deleteAttributesRequest.setDomainName(domainName);
        deleteAttributesRequest.setItemName(item);
        try {
            new ExponentialBackoffRetry(exponentialBackoffFirstWait, exponentialBackoffRetries).execute(new NonReturningExponentialBackoffRetryJob() {
                @Override
                public void executeNR() throws Exception {
                    amazonSimpleDBClient.deleteAttributes(deleteAttributesRequest);
                }
            });
        } catch (AmazonClientException e) {
            throw new SimpleDBFacadeException("Caught Exception while trying to " +
                    "delete the item '" + item + "' from domain '" + domainName + "'", e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Caught unhandled exception", e);
        }
    }

    /**
     * Holds one reserved range as the half-open interval from currentId up to endId; the initial 0
     * to 0 is empty, so the first call for a sequence forces a reservation. It has no locking of
     * its own; callers synchronize on the instance.
     */
    private static class SequenceCacheItem {
        private long currentId = 0L;
        private long endId = 0L;

        /**
         * Returns currentId and then advances it, or null once currentId has reached endId; for a
         * range 201 to 301 it yields 201 through 300.
         */
        public Long getNextId() {
            if (currentId == endId) {
                return null;
            }
            return currentId++;
        }

        public void setNewBatch(long currentId, long endId) {
            this.currentId = currentId;
            this.endId = endId;
        }
    }

    /**
     * Maps "domain/sequence" to its cached range; access is guarded by synchronizing on the map,
     * and entries are never removed. Ranges live per facade instance, so other instances or nodes
     * reserve disjoint ranges from the same counter.
     */
    private final Map<String, SequenceCacheItem> sequenceCache = new HashMap<String, SequenceCacheItem>();

    @Override
    public long getNextId(final String domainName, final String sequenceName) throws SimpleDBFacadeException {
        // Reserves SEQUENCE_RANGE_SIZE ids per remote round trip.
        return getNextId(domainName, sequenceName, SEQUENCE_RANGE_SIZE);
    }

    @Override
    public long getNextId(final String domainName, final String sequenceName, final int suggestAmount) throws SimpleDBFacadeException {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("calling getNextId | [domainName='" + domainName + "', sequenceName='" + sequenceName + "']");
        }

        // first check if we have one in the cache
        // and lock the cache item
        SequenceCacheItem cacheItem;
        // Domain and sequence names joined by a slash, so equal sequence names in different
        // domains get separate cache entries.
        final String sequenceCacheKey = domainName + "/" + sequenceName;
        // The map lock is held only to look up or create the entry, so remote calls for one
        // sequence do not block other sequences.
        synchronized (sequenceCache) {
            cacheItem = sequenceCache.get(sequenceCacheKey);
            if (cacheItem == null) {
                cacheItem = new SequenceCacheItem();
                sequenceCache.put(sequenceCacheKey, cacheItem);
            }
        }

        // lock on cache item
        // if no id returned create a new range
        synchronized (cacheItem) {
            // The lock on the cache item is held through the whole reservation, so only one thread
            // per sequence and instance contacts SimpleDB; other threads wait and then draw from
            // the new range.
            Long nextId = cacheItem.getNextId();
            if (nextId != null) {
                return nextId;
            }
            // range exhausted: reserve a new one, retrying only on conditional check conflicts
            final ExponentialBackoffRetry exponentialBackoffRetry = new ExponentialBackoffRetry(0, sequenceRetries) {
                @Override
                protected boolean retryAfterThisException(Exception e) {
                    return e instanceof SimpleDBConditionalCheckException;
                }
            };

            final Long lastBlockEnd;
            try {
                // Each attempt reads the counter with a consistent read, then writes counter plus
                // suggestAmount on the condition that the counter still holds the value just read;
                // if another thread or node wrote in between, the condition fails and the next
                // attempt starts from a fresh read. With a count of "200" and an amount of 100 the
                // put writes "300" expecting "200", and the job returns 200.
                lastBlockEnd = exponentialBackoffRetry.execute(new ExponentialBackoffRetryJob<Long>() {
                    @Override
                    public Long execute() throws Exception {

                        String internalSequenceName = getInternalSequenceName(sequenceName);
                        Map<String, String> attributes = getAttributes(domainName, internalSequenceName, null, true);

                        String nextCountString = attributes.get(SEQUENCE_COUNT_ATTRIBUTE);

                        long lastEnd;

                        // A missing count means no range has been reserved yet; the first
                        // reservation starts from 0, and because nextCountString is null the put
                        // requires the attribute to be absent.
                        if (nextCountString == null) {
                            lastEnd = 0;
                        } else {
                            lastEnd = Long.parseLong(nextCountString);
                        }

                        Map<String, String> attributesToPut = new LinkedHashMap<String, String>();

                        attributesToPut.put(SEQUENCE_COUNT_ATTRIBUTE, String.valueOf(lastEnd + suggestAmount));

                        // getAttributes and putAttributes each run their own backoff retries
                        // inside every attempt of this outer retry.
                        putAttributes(domainName, internalSequenceName, attributesToPut, true, SEQUENCE_COUNT_ATTRIBUTE, nextCountString);

                        return lastEnd;
                    }
                });
            } catch (SimpleDBConditionalCheckException e) {
                // Reached when every attempt lost the conditional write to a concurrent writer.
                throw new SimpleDBFacadeException("Could not get next id because too many other threads or nodes try " +
                        "to get the next id from the sequence", e);
            } catch (SimpleDBFacadeException e) {
                throw e;
            } catch (AmazonClientException e) {
                throw new SimpleDBFacadeException("Caught Exception", e);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException("Caught unhandled exception", e);
            }

            if (lastBlockEnd == null) {
                throw new SimpleDBFacadeException("Retrying returned successfully, but no id was returned. BUG!");
            }

            // The new range runs from lastEnd + 1 to lastEnd + suggestAmount inclusive: with
            // lastEnd 200 and an amount of 100 it hands out 201 through 300, matching the stored
            // count of 300, so the next reservation starts at 301 and a new sequence's first id is
            // 1.
            cacheItem.setNewBatch(lastBlockEnd + 1, lastBlockEnd + suggestAmount + 1);

            // Non-null only when suggestAmount is at least one, since a zero amount produces an
            // empty range.
            return cacheItem.getNextId();
        }
    }

    private String getInternalSequenceName(String sequenceName) {
        return SEQUENCE_PREFIX + sequenceName;
    }

    /**
     * Builds one batch entry with the same attribute mapping and replace rule that putAttributes
     * applies to a single item.
     */
    private ReplaceableItem createReplaceableItem(String itemName, Map<String, String> attributesMap,
                                                  boolean replaceAttributes) {
        ReplaceableItem ret = new ReplaceableItem();
        ret.setName(itemName);

        LinkedList<ReplaceableAttribute> attributes = new LinkedList<ReplaceableAttribute>();
        for (Map.Entry<String, String> attributesMapEntry : attributesMap.entrySet()) {
            ReplaceableAttribute replaceableAttribute = new ReplaceableAttribute();
            replaceableAttribute.setName(attributesMapEntry.getKey());
            replaceableAttribute.setValue(attributesMapEntry.getValue());

            if (replaceAttributes) {
                replaceableAttribute.setReplace(true);
            }

            attributes.add(replaceableAttribute);
        }

        ret.setAttributes(attributes);

        return ret;
    }

    /**
     * Called before each request is built; a failing name raises SimpleDBFacadeException naming
     * the expected pattern.
     */
    private void validateDomainName(String domainName) throws SimpleDBFacadeException {
        if(!ALLOWED_DOMAIN_NAME_PATTERN.matcher(domainName).matches()) {
            throw new SimpleDBFacadeException("The domain name doesn't match the expected pattern '" +
                    ALLOWED_DOMAIN_NAME_PATTERN.pattern() + "'");
        }
    }
}

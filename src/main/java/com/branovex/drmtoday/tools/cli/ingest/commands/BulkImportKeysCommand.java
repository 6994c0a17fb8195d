/*
 * Reads CENC keys from a CSV file, packs them into ingest requests of up to blockSize keys each,
 * and sends the blocks in parallel through one shared IngestCommon client. The calling thread
 * alone consumes the CSV iterator and builds every request in order, and only the network calls
 * run on the thread pool. Each finished block prints its number, its duration and its result, and
 * run returns only after every submitted block has completed.
 */
package com.branovex.drmtoday.tools.cli.ingest.commands;

import com.branovex.drmtoday.apilib.url.Environment;
import com.branovex.drmtoday.commoningest.IngestCommon;
import com.branovex.drmtoday.commoningest.results.ingest.IngestCommonResult;
import com.branovex.drmtoday.rest.objects.AssetId;
import com.branovex.drmtoday.rest.objects.EncryptionInfoType;
import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequest;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequestAsset;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequestKey;
import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.cli.Command;
import com.branovex.drmtoday.tools.ingest.CencKey;
import com.branovex.drmtoday.tools.ingest.CsvCencKeyIterator;
import com.branovex.drmtoday.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.kohsuke.args4j.Option;

public final class BulkImportKeysCommand implements Command {

    @Option(required = true, name = "--environment", aliases = "-e", usage = "The DRMtoday environment to use", metaVar = "[TEST | STAGING | PROD | CUSTOM]")
    protected Environment environment;

    @Option(required = false, name = "--customUrl", usage = "The frontend base URL for environment CUSTOM", metaVar = "URL")
    protected String customUrl;

    @Option(required = false, name = "--customAuthUrl", usage = "The CAS base URL for environment CUSTOM", metaVar = "URL")
    protected String customAuthUrl;

    @Option(required = true, name = "--merchant", aliases = "-m", usage = "The merchant to ingest or delete the key for", metaVar = "MERCHANT")
    protected String merchant;

    @Option(required = true, name = "--csvFile", aliases = "-f", usage = "CSV File containing the keys", metaVar = "csvFile")
    protected String csvFile;

    @Option(required = false, name = "--user", aliases = "-u", usage = "The cas user (optional if equal to merchant)", metaVar = "USER")
    protected String user;

    @Option(required = true, name = "--password", aliases = "-p", usage = "The cas password", metaVar = "PASSWORD")
    protected String password;

    /**
     * Passed to the CSV iterator, which parses the key id column with it.
     */
    @Option(required = false, name = "--keyidInputFormat", usage = "Key id input format. Defaults to UUID")
    protected BinaryFormat keyIdInputFormat;

    @Option(required = false, name = "--keyidOutputFormat", usage = "Key id output format. Defaults to UUID")
    protected BinaryFormat keyIdOutputFormat;

    @Option(required = false, name = "--ivInputFormat", usage = "IV input format. Defaults to HEX")
    protected BinaryFormat ivInputFormat;

    @Option(required = false, name = "--ivOutputFormat", usage = "IV output format. Defaults to HEX")
    protected BinaryFormat ivOutputFormat;

    /**
     * Passed to the CSV iterator for the key column.
     */
    @Option(required = false, name = "--keyInputFormat", usage = "Key input format. Defaults to HEX", metaVar = "[HEX | B64 | B64URL]")
    protected BinaryFormat keyInputFormat;

    @Option(required = false, name = "--keyOutputFormat", usage = "Key output format. Defaults to HEX", metaVar = "[HEX | B64 | B64URL]")
    protected BinaryFormat keyOutputFormat;

    @Option(required = false, name = "--keyIsKeySeed", usage = "key parameter is a keyseed")
    protected boolean keyIsKeySeed;

    /**
     * Set on every asset in each request, so all keys in one file share this type.
     */
    @Option(required = true, name = "--type", aliases = "-t", usage = "Key type to be ingested", metaVar = "[CENC | WIDEVINE | FAIRPLAY]")
    protected EncryptionInfoType encryptionInfoType;

    /**
     * Maximum keys per request; defaults to 50 in run.
     */
    @Option(required = false, name = "--blocksize", aliases = "-b", usage = "Number of keys per block")
    protected Integer blockSize;

    /**
     * Pool size; defaults to 1 in run, which sends the blocks one after another.
     */
    @Option(required = false, name = "--nThreads", aliases = "-n", usage = "Number of threads")
    protected Integer nThreads;

    @Override
    public void run() throws Exception {
        // Defaults are filled in here because args4j leaves unset Integer options null.
        if (blockSize == null) {
            blockSize = 50;
        }
        if (nThreads == null) {
            nThreads = 1;
        }
        // One client is shared by all worker threads; every block is sent with channel CLI_TEST.
        IngestCommon ingestCommon = new IngestCommon(environment, environment, customUrl, customAuthUrl, merchant, user, password, IngestChannel.CLI_TEST);
        CsvCencKeyIterator keyIterator = new CsvCencKeyIterator(new File(csvFile), keyIdInputFormat, keyInputFormat);
        // Core and maximum sizes are equal, so the pool stays at exactly nThreads threads; the
        // unbounded queue lets every block be built and queued before any result is awaited.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(nThreads, nThreads, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        List<Future<IngestCommonResult>> futures = new ArrayList<>();
        int count = 0;
        // Each pass takes up to blockSize keys, so 120 keys with blockSize 50 give blocks 1, 2 and
        // 3 holding 50, 50 and 20 keys.
        while (keyIterator.hasNext()) {
            count++;
            // Built on this thread because the iterator is read sequentially; only the finished
            // request is handed to the pool.
            IngestRequest nextCencIngestRequest = createNextCencIngestRequest(keyIterator);
            // Copies the counter into an effectively final local so the lambda can print the block
            // number.
            int blockCount = count;
            Future<IngestCommonResult> submit = threadPoolExecutor.submit(() -> {
                long start = System.nanoTime();
                IngestCommonResult ingestCommonResult = ingestCommon.ingest(nextCencIngestRequest);
                long end = System.nanoTime();
                System.out.println("Ingest block " + blockCount + " took " + DateUtils.printTimeDiffNanos(end - start) + ": " + ingestCommonResult.toHumanReadableString());
                return ingestCommonResult;
            });
            futures.add(submit);
        }
        // Waits in submission order; a block that threw surfaces here as an ExecutionException
        // from get.
        for (Future<IngestCommonResult> future : futures) {
            future.get();
        }
        threadPoolExecutor.shutdown();

    }

    /**
     * Pulls up to blockSize keys and groups them by asset and variant, so keys A/v1, A/v1, B/null
     * become two request assets, the first holding two keys. Grouping relies on AssetId's equality
     * and is scoped to one block, so an asset whose keys span two blocks appears in both requests.
     */
    private IngestRequest createNextCencIngestRequest(CsvCencKeyIterator keyIterator) {
        int keyCount = 0;
        Map<AssetId, IngestRequestAsset> assetMap = new HashMap<>();
        IngestRequest ingestRequest = new IngestRequest();
        // Stops early when the file runs out, so the last block may be smaller than blockSize.
        while (keyCount < blockSize && keyIterator.hasNext()) {
            keyCount++;
            CencKey nextKey = keyIterator.next();
            AssetId asset = new AssetId(nextKey.assetId, nextKey.variantId);
            IngestRequestAsset ingestRequestAsset = assetMap.get(asset);
            // First key for this asset and variant in the block: the asset entry is created once
            // and added both to the lookup map and to the request.
            if (ingestRequestAsset == null) {
                ingestRequestAsset = new IngestRequestAsset();
                ingestRequestAsset.setType(encryptionInfoType);
                ingestRequestAsset.setAssetId(nextKey.assetId);
                ingestRequestAsset.setVariantId(nextKey.variantId);
                assetMap.put(asset, ingestRequestAsset);
                ingestRequest.getAssets().add(ingestRequestAsset);
            }
            IngestRequestKey ingestRequestKey = new IngestRequestKey();
            ingestRequestAsset.getIngestKeys().add(ingestRequestKey);

            ingestRequestKey.setStreamType(nextKey.streamType);
            // Every key in a bulk import is sent with algorithm AES.
            ingestRequestKey.setAlgorithm("AES");
            ingestRequestKey.setKey(nextKey.key);
            ingestRequestKey.setKeyId(nextKey.keyId);
            ingestRequestKey.setKeyRotationId(nextKey.keyRotationId);
        }
        return ingestRequest;
    }
}

package com.branovex.drmtoday.tools.ingest;

import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;
import com.branovex.drmtoday.util.IOUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang.StringUtils;

/**
 * An Iterator implementation which reads keys from a CSV file.
 * The KeyIds and Keys are converted into byte arrays.
 * <p>
 * The order of the columns in this CSV file is fixed and has to match the following pattern:
 * <ol start="0">
 * <li>assetId - the content id to which the key belongs</li>
 * <li>variantId - the variant to which the key belongs. This can be empty (optional)</li>
 * <li>streamType - the name of a {@link StreamType}</li>
 * <li>keyId - the id of the key encoded in the given keyId input format (UUID by default)</li>
 * <li>key - the key encoded in the given key input format (HEX by default)</li>
 * <li>keyRotationId - the keyRotationId for which the key should be used. This can be empty (optional)</li>
 * </ol>
 * This iterator expects no header row.
 *
 * The CSV columns are mapped to {@link CencKey} objects
 */
public class CsvCencKeyIterator implements Iterator<CencKey> {

    private final CSVParser csvParser;
    private final Iterator<CSVRecord> csvIterator;
    private final BinaryFormat keyIdInputFormat;
    private final BinaryFormat keyInputFormat;
    /**
     * Record parsed ahead by hasNext() and handed out by next(); null means nothing is buffered.
     */
    private CencKey nextKey;

    /**
     * Creates a new Iterator
     */
    public CsvCencKeyIterator(final File csvFile, final BinaryFormat keyIdInputFormat,
                              final BinaryFormat keyInputFormat) throws IOException {
        this.keyIdInputFormat = keyIdInputFormat;
        this.keyInputFormat = keyInputFormat;
        // The reader is closed, through the parser, only when hasNext() finds no more records, so
        // an iterator left unfinished keeps the file open.
        final FileReader reader = new FileReader(csvFile);
        this.csvParser = new CSVParser(reader, CSVFormat.DEFAULT);
        this.csvIterator = csvParser.iterator();
    }

    @Override
    public boolean hasNext() {
        // Repeated hasNext() calls must not consume more rows, so a buffered key answers true at
        // once.
        if (nextKey != null) {
            return true;
        }
        if (!csvIterator.hasNext()) {
            // Reaching the end is the only place the file is released.
            IOUtils.safeCloseWOException(csvParser);
            return false;
        }
        final CSVRecord nextRecord = csvIterator.next();
        // Every row needs all six columns, even when the trailing ones are empty, because get(5)
        // is read on each row.
        final String assetId = StringUtils.trim(nextRecord.get(0));
        // Blank variantId and keyRotationId become null, while a blank assetId stays an empty
        // string.
        final String variantId = StringUtils.trimToNull(nextRecord.get(1));
        // valueOf is case-sensitive, and an unknown name throws IllegalArgumentException out of
        // hasNext().
        final StreamType streamType = StreamType.valueOf(StringUtils.trim(nextRecord.get(2)));
        // A null input format falls back to UUID for key ids and HEX for keys.
        final byte[] keyId = RequestTestUtils.readByteArray(keyIdInputFormat, BinaryFormat.UUID, nextRecord.get(3));
        final byte[] key = RequestTestUtils.readByteArray(keyInputFormat, BinaryFormat.HEX, nextRecord.get(4));
        final String keyRotationId = StringUtils.trimToNull(nextRecord.get(5));

        this.nextKey = new CencKey(assetId, variantId, streamType, keyRotationId, keyId, key);

        return true;
    }

    @Override
    public CencKey next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        final CencKey ret = this.nextKey;
        this.nextKey = null;
        return ret;
    }
}

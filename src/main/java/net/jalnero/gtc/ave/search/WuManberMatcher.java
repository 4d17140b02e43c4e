package net.jalnero.gtc.ave.search;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import net.jalnero.gtc.ave.util.ByteMatch;
import net.jalnero.gtc.ave.db.DbReader;
import net.jalnero.gtc.ave.db.DbRecord;
import net.jalnero.gtc.ave.log.ScanLog;
import net.jalnero.gtc.ave.log.LogEntry;

/**
 * A concrete search tactic using the Wu-Manber multi-pattern string searching algorithm.
 *
 * @see Searcher
 */
public final class WuManberMatcher extends Searcher {
    /**
     * block size
     */
    private int blockSize;
    /**
     * shift table size
     */
    private int tableSize;
    /**
     * hash function mask
     */
    private int hashMask;
    /**
     * shift table
     */
    private int[] shiftTable;
    /*
     * shift p - l default value
     */
    private int defaultShift;
    /**
     * buckets
     */
    private Map prefixBuckets;

    /*
     * auxiliary map
     */
    private Map auxiliaryMap;

    /*
     * pattern index
     */
    private Map patternIndex;
    /**
     * File Path
     */
    private String fileName;
    /**
     * Alphabet size
     */
    private final int alphabetSize = 256;
    /**
     * prime numbers
     */
    private final int primes[] = {2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37};
    /**
     * algorithm name
     */
    private final String algorithmName = "WM";
    /**
     * match found
     */
    private boolean matchFound = false;
    /**
     * record count
     */
    private final int signatureCount = DbReader.entries.size();
    /**
     * pattern length from the signature database
     */
    private final int maxPatternLength = DbReader.minLength;
    /**
     * prime count
     */
    private final int primeCount = primes.length;
    /**
     * offset to verify matched pattern at
     */
    private final int verifyWindow = 2;
    /**
     * minimum block size
     */
    private final int minBlockSize = 4;

    /**
     * Finds base-256 logarithm
     */
    private static double logBase256(double value)
            throws ArithmeticException {
        // Zero is rejected as well. computeBlockSize relies on this exception to keep its default
        // when the estimate is not positive, e.g. with an empty database.
        if (value <= 0) {
            throw
                    new ArithmeticException("Negative number (" + value + ") is not allowed!");
        }
        // Change of base: 65536 gives 2.0, and 16000 gives about 1.75.
        return Math.log10(value) / Math.log10(256);
    }

    /**
     * Finds index of block
     */
    private final int hashBlock(byte[] data, int from, int length) {
        int idx = 0;

        // Each byte is weighted by the prime for its position in the block. So length must not
        // exceed the 12 primes, and from + length must stay within data. Bytes {1, 2} give 1*2 +
        // 2*3 = 8.
        for (int i = from; i < from + length; i++) {
            // The & 0xFF reads each byte as 0..255, so the sum is never negative.
            idx += (data[i] & 0xFF) * primes[i - from];
        }

        // The sum is non-negative, so masking keeps the result within 0..hashMask, which is always
        // a valid shiftTable index.
        return idx & hashMask;
    }

    /**
     * Applies pattern matching window function
     */
    private Vector filterCandidates(byte[] data, int i, Vector l) {
        int patterns;
        Vector filteredPatterns = null;
        int lastElement = 0;
        // Returns null both for a null bucket and when no pattern survives, so callers only ever
        // see null or a non-empty vector.
        if (l != null) {
            patterns = l.size();
            filteredPatterns = new Vector(1, 1);
            for (int j = 0; j < patterns; j++) {
                // This is where the pattern starts if it ends at position i. A pattern of length 8
                // ending at 10 starts at 3. A negative start is skipped below.
                lastElement = (i - ((byte[]) l.elementAt(j)).length) + 1;

                // This check passes a range of verifyWindow positions from the start.
                // findPatternIndex later passes the whole pattern span.
                if (lastElement >= 0 &&
                        ByteMatch.matchesAt(data, (byte[]) l.elementAt(j), lastElement,
                                lastElement + verifyWindow) == true) {
                    filteredPatterns.add((byte[]) l.elementAt(j));
                }
            }
            if (filteredPatterns.isEmpty()) {
                return null;
            }
        }

        return filteredPatterns;
    }

    /**
     * Adds pattern to list of patterns
     */
    private void addPattern(String key, byte[] pattern) {
        Vector pattens;

        // A bucket is created on first use, and its patterns keep insertion order.
        pattens = (Vector) prefixBuckets.get(key);

        if (pattens == null) {
            pattens = new Vector(1);
            prefixBuckets.put(key, pattens);
        }

        pattens.add(pattern);
    }

    /**
     * reports match found
     *
     * @param int index of matched signature
     */
    private boolean reportMatch(int signatureIndex) {
        boolean returnValue = true;

        // A negative index is the no-match result of findPatternIndex and logs nothing.
        if (signatureIndex < 0) {
            returnValue = false;
        } else {
            // The entry pairs the current file path with the record key, so setFilePath must be
            // called before scanning.
            ScanLog.addEntry(
                    new LogEntry(this.fileName,
                            ((DbRecord) DbReader.entries.elementAt(signatureIndex)).key));
        }

        return returnValue;
    }

    /**
     * computes the prime weighted sum for a block length
     *
     * @param int length of block to consider
     * @return int weighted sum
     */
    private int primeWeightSum(int blockLength) {
        int weightedSum = 0;

        // Block length 4 gives (2+3+5+7)*256 = 4352. A length above 12 runs past primes.
        for (int i = 0; i < blockLength; i++) {
            weightedSum += primes[i] * alphabetSize;
        }
        return weightedSum;
    }

    /**
     * finds signature index
     *
     * @param byte[] data data to index
     * @param int position of signature in buffer
     */
    private int findPatternIndex(byte[] data, int signatureEnd, Vector l) {
        int patterns;
        int pattenIndex = -1;

        // Returns the index of the first pattern in l whose bytes end at signatureEnd, or -1 if
        // none does.
        if (l != null) {
            patterns = l.size();

            for (int j = 0; j < patterns; j++) {
                if (ByteMatch.matchesAt(data, (byte[]) l.elementAt(j),
                        signatureEnd - ((byte[]) l.elementAt(j)).length + 1,
                        signatureEnd + 1) == true) {

                    // Bucket patterns are the same record arrays that buildPatternIndex
                    // registered, so the lookup finds them.
                    pattenIndex = ((Integer) patternIndex.get(
                            prefixKey((byte[]) l.elementAt(j)))).intValue();

                    break;
                }
            }
        }

        return pattenIndex;
    }

    /**
     * key to Prefix
     *
     * @param byte[] pattern
     * @return String pattern key
     */
    private static String prefixKey(byte[] pattern) {
        Vector v = new Vector(1);
        v.add(pattern);

        // Vector.hashCode folds in the array's identity hash, not its bytes. Keys therefore match
        // only for the same byte[] instance, and equal signatures in distinct arrays get unrelated
        // keys.
        return Integer.toHexString(v.hashCode() + pattern.length);
    }

    /**
     * computes block size
     */
    private int computeBlockSize() {
        // This fallback is kept when the estimate is not positive.
        int size = 2;
        double frequencyEstimate;

        try {
            frequencyEstimate = 2 * this.maxPatternLength * this.signatureCount;
            // This is log256(2 * length * count), never below minBlockSize. Length 8 and 1000
            // signatures give 16000, log about 1.75, so 4. The cast drops the fraction.
            size = (int) (Math.max(
                    logBase256(frequencyEstimate), this.minBlockSize));
        } catch (Exception e) {
            // keep the default block size
        }

        return size;
    }

    /**
     * computes shift table size
     */
    private int computeTableSize() {
        int weightedSum = 0;

        for (int i = 0; i < blockSize; i++) {
            weightedSum += primes[i] * alphabetSize;
        }

        // Half of 256^2 is 32768, which wins until blockSize reaches 10 (129*256 = 33024). With
        // 32768 the mask is 32767, well above the largest 4-byte block hash, 255*17 = 4335.
        return (int) Math.max(weightedSum,
                (Math.pow((double) alphabetSize, 2) / 2));
    }

    /**
     * builds pattern index
     */
    private void buildPatternIndex() {
        String key;

        for (int i = 0; i < signatureCount; i++) {
            /**
             * prefix key to signature hex value
             */
            key = prefixKey((byte[]) ((DbRecord) DbReader.entries.elementAt(i)).values.elementAt(0));
            // A later record with the same key overwrites the earlier index.
            patternIndex.put(key, i);
        }
    }

    /**
     * builds internals for searching
     */
    @Override
    public final void load() {
        // signatureCount and maxPatternLength were read from DbReader when this object was built.
        // The database must therefore be loaded before construction, not just before load.
        int hashValue = 0;
        int signatureLength = 0;

        /**
         * computes block size
         */
        blockSize = computeBlockSize();

        /**
         * computes table size
         */
        tableSize = computeTableSize();

        /**
         * compute hash mask
         */
        hashMask = tableSize - 1;

        /**
         * compute default shift value
         */
        defaultShift = (maxPatternLength - blockSize) + 1;

        // Clamped because hashBlock indexes primes by block position. tableSize and defaultShift
        // above were computed from the size before clamping.
        if (blockSize > primes.length) {
            ScanLog.logError("Block size is less than available list of primes. List should be increased");
            blockSize = primes.length;
        }

        /**
         * table shift table
         */
        shiftTable = new int[tableSize];

        /**
         * initialize buckets
         */
        prefixBuckets = new HashMap();

        /**
         * aux map
         */
        auxiliaryMap = new HashMap();

        /**
         * initialize pattern index index
         */
        patternIndex = new HashMap();

        /**
         * clear shift table
         */
        for (int i = 0; i < tableSize; i++) {
            // A block no signature contains allows the full shift. With maxPatternLength 8 and
            // blockSize 4 that is 8 - 4 + 1 = 5.
            shiftTable[i] = defaultShift;
        }

        /**
         * fill up shift table
         */
        for (int i = 0; i < signatureCount; i++) {
            signatureLength = ((byte[]) ((DbRecord) DbReader.entries.elementAt(i)).values.elementAt(0)).length;
            // j is the exclusive end of the block being hashed, running from blockSize up to the
            // signature length.
            int j = blockSize;
            // After the loop, hashValue holds the hash of the signature's last block, which keys
            // its bucket. A signature shorter than blockSize never enters the loop and lands in
            // bucket 0.
            hashValue = 0;
            /**
             * calculate shift value for each signature
             */
            while (j <= signatureLength) {
                hashValue = hashBlock(
                        (byte[]) ((DbRecord) DbReader.entries.elementAt(i)).values.elementAt(0), j - blockSize, blockSize);

                // This is the distance from the block to the signature end. The final block gets
                // 0, which makes scanBlock try the bucket.
                shiftTable[hashValue] =
                        Math.min(signatureLength - j, shiftTable[hashValue]);

                j++;
            }

            /**
             * add signature
             */
            addPattern(Integer.toString(hashValue),
                    (byte[]) ((DbRecord) DbReader.entries.elementAt(i)).values.elementAt(0));
        }

        /**
         * build pattern index
         */
        buildPatternIndex();
    }

    /**
     * Sets file path
     */
    @Override
    public final void setFilePath(String filePath) {
        this.fileName = filePath;
    }

    /**
     * Marks a match found if state is true
     *
     * @param state
     */
    @Override
    public final void setMatched(boolean state) {
        this.matchFound = state;
    }

    /**
     * searches the whole buffer against given signatures set
     */
    @Override
    public final void scan(byte[] data) {
        scanBlock(data, data.length);
    }

    /**
     * searches buffer against given signatures set
     *
     * @param byte[] data data to scan
     * @param int length data length
     */
    @Override
    public final void scanBlock(byte[] data, int length) {
        // Reset for every buffer. Only the first matching signature is reported before returning.
        matchFound = false;

        int patternIndex = -1;
        Vector l = null;
        // i is the last byte of the current window, so the first block starts at maxPatternLength
        // - blockSize, which must not be negative. Blocks never reach index length or beyond.
        int i = maxPatternLength - 1;
        int shift = 0;

        while (i < length) {
            int hashValue = hashBlock(data, (i + 1) - blockSize, blockSize);

            shift = shiftTable[hashValue];

            if (shift == 0) {
                /*
                 * from here on. We are considering a valid block alignment and
                 * a valid shift .. We now attempt to match the target data
                 * block with prefix buckets contents
                 */
                l = (Vector) prefixBuckets.get(Integer.toString(hashValue));
                l = filterCandidates(data, i, l);
                patternIndex = findPatternIndex(data, i, l);

                matchFound = reportMatch(patternIndex);

                if (matchFound == true) {
                    return;
                }

                /**
                 * if no match is found shift by one place to the right
                 */
                i++;
            } else {
                i += shift;
            }
        }
    }

    /**
     * tells whether a match was found
     */
    @Override
    public final boolean getMatched() {
        return matchFound;
    }

    /**
     * gets the algorithm name
     */
    @Override
    public final String getAlgorithmName() {
        return algorithmName;
    }
}

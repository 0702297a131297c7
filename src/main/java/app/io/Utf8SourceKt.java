/*
 * Buffer helpers for reading text lines and for matching the buffer's leading bytes against a set
 * of options. readUtf8Line reads the text up to a known newline position and consumes the line
 * ending. select follows the int-array trie from SelectOptions through the buffer's circular chunk
 * list, starting at the head chunk. It returns the index of an option that matched fully; if none
 * did, the last option index recorded along the way, or -1 when none was recorded. When
 * selectTruncated is set and the data ran out first, it returns -2.
 */
package app.io;

import app.cards.NullChecks;
import buffer.BufferChunk;
import buffer.Buffer;
import buffer.SelectOptions;
import text.CharsetHolder;

public abstract class Utf8SourceKt {
    /**
     * Lowercase hexadecimal digit bytes, indexed by digit value.
     */
    public final static byte[] HEX_DIGITS = "0123456789abcdef".getBytes(CharsetHolder.DEFAULT);

    /**
     * newlineIndex is the offset of the '\n' byte from the start of the buffer; with buffer bytes
     * "ab\r\n" and newlineIndex 3, it returns "ab" and skips two bytes.
     */
    public final static String readUtf8Line(Buffer pileRef, long newlineIndex) {
        String line;
        NullChecks.checkParameter(pileRef, "<this>");
        // At index 0 the line is empty and no carriage return can come before the newline.
        if (newlineIndex > 0) {
            long beforeNewline = newlineIndex - 1;
            // A line ending in "\r\n" drops both bytes
            if (pileRef.getByte(beforeNewline) == 13) {
                line = pileRef.readString(beforeNewline, CharsetHolder.DEFAULT);
                pileRef.skip(2L);
                return line;
            }
        }
        line = pileRef.readString(newlineIndex, CharsetHolder.DEFAULT);
        pileRef.skip(1L);
        return line;
    }

    public static final int select(Buffer pileRef, SelectOptions options, boolean selectTruncated) {
        NullChecks.checkParameter(pileRef, "<this>");
        NullChecks.checkParameter(options, "options");
        BufferChunk bufferChunk = pileRef.head;
        if (bufferChunk == null) {
            // An empty buffer matches nothing; -2 reports truncation only when the caller asked
            // for it.
            return selectTruncated ? -2 : -1;
        }
        BufferChunk current = bufferChunk;
        byte[] data = bufferChunk.data;
        int pos = bufferChunk.pos;
        int limit = bufferChunk.limit;
        // Each trie node starts with two ints: a negative scan length or a positive branch count,
        // then the option index ending at this node, or -1 if none does.
        int[] trie = options.trie;
        int trieIndex = 0;
        int prefixIndex = -1;
        outer:
        while (true) {
            int scanOrSelect = trie[trieIndex];
            int possiblePrefixIndex = trie[trieIndex + 1];
            trieIndex += 2;
            if (possiblePrefixIndex != -1) {
                // Deeper nodes overwrite this, so the longest option seen so far is kept.
                prefixIndex = possiblePrefixIndex;
            }
            if (current == null) {
                break;
            }
            int nextStep;
            int nextPos;
            if (scanOrSelect < 0) {
                // Scan: the following bytes must match the trie entries one by one
                int trieLimit = scanOrSelect * -1 + trieIndex;
                while (true) {
                    nextPos = pos + 1;
                    int byteValue = data[pos] & 255;
                    int nextTrieIndex = trieIndex + 1;
                    if (byteValue != trie[trieIndex]) {
                        return prefixIndex;
                    }
                    boolean scanComplete = nextTrieIndex == trieLimit;
                    // The chunk list is circular, so coming back to the head chunk means every
                    // byte has been read.
                    if (nextPos == limit) {
                        NullChecks.checkNotNull(current);
                        current = current.next;
                        NullChecks.checkNotNull(current);
                        nextPos = current.pos;
                        limit = current.limit;
                        data = current.data;
                        if (current == bufferChunk) {
                            // Running out in the middle of a scan leaves the input a partial
                            // match.
                            if (!scanComplete) {
                                break outer;
                            }
                            // The scan finished on the last byte; a null current stops the walk at
                            // the top of the next pass, after that node's option index is
                            // recorded.
                            current = null;
                        }
                    }
                    if (scanComplete) {
                        nextStep = trie[nextTrieIndex];
                        break;
                    }
                    pos = nextPos;
                    trieIndex = nextTrieIndex;
                }
            } else {
                // Select: one byte chooses among several branches
                nextPos = pos + 1;
                int byteValue = data[pos] & 255;
                // With 2 branches at trieIndex 20, the byte is compared with trie[20] and
                // trie[21], and a match on trie[21] reads its step from trie[23].
                int selectLimit = trieIndex + scanOrSelect;
                while (true) {
                    if (trieIndex == selectLimit) {
                        // No branch takes this byte, so the last option index recorded is the
                        // result.
                        return prefixIndex;
                    }
                    if (byteValue == trie[trieIndex]) {
                        nextStep = trie[trieIndex + scanOrSelect];
                        if (nextPos == limit) {
                            current = current.next;
                            NullChecks.checkNotNull(current);
                            nextPos = current.pos;
                            limit = current.limit;
                            data = current.data;
                            if (current == bufferChunk) {
                                current = null;
                            }
                        }
                        break;
                    }
                    trieIndex++;
                }
            }
            if (nextStep >= 0) {
                // A step of zero or more is the index of an option that matched in full; a
                // negative step is the negated position of the next node.
                return nextStep;
            }
            trieIndex = -nextStep;
            pos = nextPos;
        }
        // Reached when the data ended before a final node; selectTruncated turns this into -2.
        return selectTruncated ? -2 : prefixIndex;
    }
}

/*
 * Wraps the int array that encodes the trie; the constructor keeps the caller's array itself
 * rather than a copy.
 */
package buffer;

/**
 * Options to select among, as a trie: each node is a header pair (negated scan length or select
 * count, option index of a prefix ending here or -1), then its bytes, then its next steps (an
 * option index, or the negated offset of the next node).
 */
public final class SelectOptions {
    public final int[] trie;

    public SelectOptions(int[] trie) {
        this.trie = trie;
    }
}

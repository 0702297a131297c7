/*
 * Checks line reading and option selection on Buffer. readUtf8Line takes the index of the newline
 * in what is left, so "ab\r\n" needs 3 and then "cd\n" needs 2. The \r before the newline is
 * dropped.
 */
package app.io

import buffer.Buffer
import buffer.SelectOptions
import org.junit.Assert.assertEquals
import org.junit.Test

class Utf8SourceKtTest {
    @Test fun readsLinesEndingInCrLfOrLf() {
        val buffer = Buffer().write("ab\r\n".toByteArray()).write("cd\n".toByteArray())
        assertEquals("ab", Utf8SourceKt.readUtf8Line(buffer, 3))
        assertEquals("cd", Utf8SourceKt.readUtf8Line(buffer, 2))
        // Reading both lines must release every segment, leaving no head.
        assertEquals(null, buffer.head)
    }

    @Test fun selectsOverTheOptionsTrie() {
        // The trie of the options abc, abd, ab, b (bcdef is shadowed by b)
        val options = SelectOptions(intArrayOf(2, -1, 97, 98, -6, 3, -1, -1, 98, -10, 2, 2, 99, 100, 0, 1))
        fun select(text: String, truncated: Boolean = false) =
            Utf8SourceKt.select(Buffer().write(text.toByteArray()), options, truncated)
        assertEquals(0, select("abcz"))
        // Input split over two writes must select the same way as one write.
        assertEquals(1, Utf8SourceKt.select(Buffer().write("a".toByteArray()).write("bd".toByteArray()), options, false))
        assertEquals(2, select("abx"))
        assertEquals(2, select("ab"))
        // With truncated set, a prefix that more input could extend gives -2 instead of a match.
        assertEquals(-2, select("ab", true))
        assertEquals(3, select("bcdef"))
        assertEquals(-1, select("zz"))
        assertEquals(-2, select("", true))
    }
}

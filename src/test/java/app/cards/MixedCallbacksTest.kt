/*
 * Checks MixedCallbacks one numeric kind at a time. The constructor takes the kind and a captured
 * value, and invoking the instance applies that kind's behaviour to its argument. Kinds 2 to 5 act
 * on standard-library values and kinds 6 to 10 on kotlinx.serialization descriptors. Of those, the
 * even kinds feed a class descriptor builder, while 7 and 9 describe one element of a descriptor.
 */
@file:OptIn(ExperimentalSerializationApi::class)

package app.cards

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialInfo
import kotlinx.serialization.builtins.TripleSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.elementNames
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class MixedCallbacksTest {
    /**
     * SerialInfo makes the serialization plugin keep this annotation in the class descriptor,
     * which kind 8 is expected to copy.
     */
    @SerialInfo @Target(AnnotationTarget.CLASS) annotation class Tag

    @Serializable @Tag object Marker

    @Serializable data class Pair(val first: Int, val second: String)

    @Test fun stdlibKinds() {
        val list = mutableListOf<Any>()
        /**
         * Kind 2 renders an element, showing the captured collection itself as "(this Collection)"
         * instead of recursing into it.
         */
        assertEquals("(this Collection)", MixedCallbacks(2, list)(list))
        assertEquals("[]", MixedCallbacks(2, list)(emptyList<Any>()))
        assertEquals("> line", MixedCallbacks(3, "> ")("line"))
        /**
         * Kind 4 cuts by an inclusive range: indices 2, 3 and 4 of "abcdef" give "cde".
         */
        assertEquals("cde", MixedCallbacks(4, "abcdef")(2..4))
        /**
         * Kind 5 keeps the function's copy of the throwable only when its message matches the
         * original; a different message or a throwing function both give null.
         */
        val same = MixedCallbacks(5, { e: Throwable -> IllegalStateException(e.message) })
        val cause = RuntimeException("boom")
        assertEquals("boom", (same(cause) as Throwable).message)
        assertNull(MixedCallbacks(5, { _: Throwable -> IllegalStateException("other") })(cause))
        assertNull(MixedCallbacks(5, { _: Throwable -> throw IllegalStateException() })(cause))
    }

    @Test fun serializationKinds() {
        val polymorphic = buildClassSerialDescriptor("p") { MixedCallbacks(6, PolymorphicSerializer(Any::class))(this) }
        assertEquals("type: kotlin.String", MixedCallbacks(7, polymorphic)(0))
        assertEquals("value: kotlinx.serialization.Polymorphic<Any>", MixedCallbacks(7, polymorphic)(1))
        assertEquals(emptyList<Annotation>(), polymorphic.annotations)
        val marker = buildClassSerialDescriptor("m") { MixedCallbacks(8, Marker.serializer())(this) }
        assertSame(Tag::class.java, marker.annotations.single().annotationClass.java)
        assertEquals("second: kotlin.String", MixedCallbacks(9, Pair.serializer().descriptor)(1))
        val triple = buildClassSerialDescriptor("t") {
            MixedCallbacks(10, TripleSerializer(Int.serializer(), String.serializer(), Long.serializer()))(this)
        }
        assertEquals(listOf("first", "second", "third"), triple.elementNames.toList())
        assertEquals("kotlin.Long", triple.getElementDescriptor(2).serialName)
    }
}

package ru.melrivio

import J1.b_2
import K1.g_2
import L1.c_2
import L1.d_2
import N1.E_2
import O1.B_2

/**
 * Values are handled as JSON primitives: on reading, arrays become lists and anything else is
 * parsed as a single value.
 */
internal object AnySerializer : b_2<Any?> {

    override val descriptor: g_2 = com.bumptech.glide.c_2.P("Any", arrayOf<g_2>(), K1.k_2.g)

    // String content is returned as is; other values are tried as boolean, int, float and then long.
    fun parsePrimitive(element: E_2): Any? {
        return when {
            element.b() -> element.a()
            else -> {
                N1.n_2.b(element)
                    ?: (try { B_2(element.a()).h() } catch (e: O1.k_2) { null })
                        ?.takeIf { it in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong() }
                        ?.toInt()
                    ?: element.a().toFloatOrNull()
                    ?: try { B_2(element.a()).h() } catch (e: O1.k_2) { null }
            }
        }
    }

    override fun deserialize(decoder: c_2): Any? {
        // Only decoders of type N1.k_2 are accepted; any other decoder fails with
        // ClassCastException.
        return (decoder as N1.k_2).e().let { element ->
            if (element is N1.e_2) {
                // Each array item is parsed on its own, so an array always comes back as a List.
                element.map { parsePrimitive(N1.n_2.e(it)) }
            } else {
                parsePrimitive(N1.n_2.e(element))
            }
        }
    }

    override fun serialize(encoder: d_2, value: Any?) {
        when (value) {
            null -> encoder.f()
            is String -> encoder.r(value)
            is Int -> encoder.d(value)
            is Long -> encoder.g(value)
            is Float -> encoder.e(value)
            is Double -> encoder.i(value)
            is Boolean -> encoder.n(value)
            is Collection<*> -> {
                // Collections and arrays are written alike, as an array whose items are handed
                // back to this serializer.
                val serializer = C1.z_2.a(Any::class, this)
                encoder.o(
                    serializer,
                    value.toTypedArray()
                )
            }
            is Array<*> -> {
                val serializer = C1.z_2.a(Any::class, this)
                encoder.o(
                    serializer,
                    value.toList().toTypedArray()
                )
            }
            else -> encoder.r(value.toString())
        }
    }
}

/*
 * Converts untyped JSON values to and from Kotlin objects for kotlinx.serialization. Decoding
 * reads one JSON element and maps a primitive, or each element of a flat array, to a String,
 * Boolean, Int, Float or null. Encoding writes primitives directly and writes collections or
 * arrays as JSON arrays whose elements go back through this serializer.
 */
package ru.melrivio

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

@OptIn(ExperimentalSerializationApi::class)
internal object AnySerializer : KSerializer<Any?> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Any")

    // String content is returned as is; other values are tried as boolean, int, float and then long.
    fun parsePrimitive(element: JsonPrimitive): Any? {
        // Examples: 42 gives Int 42, 3000000000 is outside the Int range and becomes Float 3.0E9,
        // 1.5 gives Float 1.5, and JSON null fails every parse and yields null.
        return when {
            element.isString -> element.content
            else -> {
                element.booleanOrNull
                    ?: element.longOrNull
                        ?.takeIf { it in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong() }
                        ?.toInt()
                    ?: element.content.toFloatOrNull()
                    ?: element.longOrNull
            }
        }
    }

    override fun deserialize(decoder: Decoder): Any? {
        // Only JSON decoders are accepted; any other decoder fails with
        // ClassCastException.
        return (decoder as JsonDecoder).decodeJsonElement().let { element ->
            if (element is JsonArray) {
                // Arrays must be flat: a nested array or object element makes jsonPrimitive throw
                // IllegalArgumentException, and so does an object at the top level.
                element.map { parsePrimitive(it.jsonPrimitive) }
            } else {
                parsePrimitive(element.jsonPrimitive)
            }
        }
    }

    override fun serialize(encoder: Encoder, value: Any?) {
        when (value) {
            // Doubles are written as doubles but read back as Float; any type not listed is
            // written as its toString() and read back as a String.
            null -> encoder.encodeNull()
            is String -> encoder.encodeString(value)
            is Int -> encoder.encodeInt(value)
            is Long -> encoder.encodeLong(value)
            is Float -> encoder.encodeFloat(value)
            is Double -> encoder.encodeDouble(value)
            is Boolean -> encoder.encodeBoolean(value)
            is Collection<*> -> {
                // Passing this as the element serializer makes nested collections recurse through
                // serialize.
                val serializer = ArraySerializer(Any::class, this)
                encoder.encodeSerializableValue(
                    serializer,
                    value.toTypedArray()
                )
            }
            is Array<*> -> {
                val serializer = ArraySerializer(Any::class, this)
                encoder.encodeSerializableValue(
                    serializer,
                    value.toList().toTypedArray()
                )
            }
            else -> encoder.encodeString(value.toString())
        }
    }
}

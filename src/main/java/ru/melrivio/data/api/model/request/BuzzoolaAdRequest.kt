/*
 * Describes an ad request body: the placements to fill and the app bundle, plus optional device,
 * network and location details, each serialized under its SerialName key.
 */
package ru.melrivio.data.api.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.melrivio.AnySerializer

/**
 * Only placements, bundle and ifa have no default and must be given; every other field defaults to
 * null, and each extension value goes through AnySerializer.
 */
@Serializable
public data class BuzzoolaAdRequest(
    @SerialName("placements")
    public val placements: List<Placement>,

    @SerialName("bundle")
    public val bundle: String,

    @SerialName("latitude")
    public val latitude: String? = null,

    @SerialName("longitude")
    public val longitude: String? = null,

    @SerialName("network_operator_name")
    public val operatorName: String? = null,

    @SerialName("internet_connection_type")
    public val networkType: String? = null,

    @SerialName("ifa")
    public val ifa: String,

    @SerialName("device_brand")
    public val deviceManufacture: String? = null,

    @SerialName("device_model")
    public val deviceModel: String? = null,

    @SerialName("os_name")
    public val osName: String? = null,

    @SerialName("os_version")
    public val osVersion: String? = null,

    @SerialName("publisher_extensions")
    public val extensions: Map<String, @Serializable(AnySerializer::class) Any?>? = null
)

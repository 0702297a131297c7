/*
 * Supplies the system WebView's default user-agent string as the version, plus the header name it
 * is sent under.
 */
package ru.melrivio

import android.content.Context
import android.webkit.WebSettings

class UserAgentProvider(private val context: Context) : VersionProvider {
    override fun getVersion(): String =
        WebSettings.getDefaultUserAgent(context)

    companion object {
        const val USER_AGENT = "User-Agent"
    }
}

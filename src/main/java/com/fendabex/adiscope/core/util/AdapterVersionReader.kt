package com.fendabex.adiscope.core.util

import java.util.Properties

object AdapterVersionReader {
    private val versionCache = mutableMapOf<String, String>()

    /**
     * Reads the version from the classpath resource `adiscope-{moduleName}.properties`.
     * Falls back to an empty string. Results are cached per module.
     */
    fun readVersion(moduleName: String): String {
        // Failed or missing reads are cached as an empty string too, so a module's resource is
        // never read again after the first call.
        return versionCache.getOrPut(moduleName) {
            try {
                val loader = AdapterVersionReader::class.java.classLoader
                // A null class loader or a missing resource falls through the elvis operator to an
                // empty version.
                loader?.getResourceAsStream("adiscope-$moduleName.properties")?.use { stream ->
                    val p = Properties().also { it.load(stream) }
                    p.getProperty("version", "")
                } ?: ""
            } catch (e: Exception) {
                // Any failure while reading yields an empty version.
                ""
            }
        }
    }
}

/*
 * Holds one achievement's data; every field is read-only except isUnlocked, and Serializable lets
 * instances go through Java serialization.
 */
package br.com.belvizo.discover.oxford.models

import java.io.Serializable

data class Achievement (
    val order: Int,
    val relationship: String,
    val badge: String,
    val description: String,
    val description_locked: String,
    val parameter: Int,
    val type: String,
    var isUnlocked: Boolean
): Serializable

/*
 * Pairs a HelpType with display text and an optional, mutable Drawable that defaults to null.
 */
package br.com.belvizo.discover.oxford.models

import android.graphics.drawable.Drawable
import java.io.Serializable

data class Help (
    val helpType: HelpType,
    var image: Drawable? = null,
    val text: String
): Serializable

/*
 * Holds a topic's id and title and is Serializable, so it can go through Java serialization.
 */
package br.com.belvizo.discover.oxford.models

import java.io.Serializable

data class Topic(
        val topic_id: Int,
        val title : String
): Serializable

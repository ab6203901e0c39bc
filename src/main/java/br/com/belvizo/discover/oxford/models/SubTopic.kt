/*
 * Describes a subtopic by id and title with three Boolean difficulty flags that nothing here keeps
 * mutually exclusive.
 */
package br.com.belvizo.discover.oxford.models

data class SubTopic(
        val subtopic_id: Int,
        val title: String,
        val isEasy: Boolean,
        val isModerate: Boolean,
        val isChallenging: Boolean
)

/*
 * Wraps a single flag that marks whether a question is a bonus question.
 */
package br.com.belvizo.discover.oxford.models

data class BonusQuestion (
    val isBonusQuestion: Boolean
)

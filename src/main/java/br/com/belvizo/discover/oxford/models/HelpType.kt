/*
 * Enumerates the help kinds, each holding a help string equal to its constant's name.
 */
package br.com.belvizo.discover.oxford.models

enum class HelpType(val help: String) {
    FirstCharacter("FirstCharacter"),
    BlueClue("BlueClue"),
    Lucky("Lucky"),
    Trick("Trick"),
    Norman("Norman")

}

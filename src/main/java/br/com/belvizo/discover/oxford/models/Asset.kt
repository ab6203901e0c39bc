/*
 * Pairs an asset URL with an AssetType that says which media kind it is.
 */
package br.com.belvizo.discover.oxford.models

data class Asset (
        val assetURL: String,
        val type: AssetType,
)

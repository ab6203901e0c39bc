/*
 * Lists the three media kinds an Asset can carry: image, audio and video.
 */
package br.com.belvizo.discover.oxford.models

enum class AssetType {
    AssetTypeImage,
    AssetTypeAudio,
    AssetTypeVideo
}

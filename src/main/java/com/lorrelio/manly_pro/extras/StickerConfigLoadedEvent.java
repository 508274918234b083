package com.lorrelio.manly_pro.extras;

/**
 * Posted once the bundled sticker configs have filled ManlyApplication.localMaterials and
 * downloadedMaterials.
 */
public class StickerConfigLoadedEvent {
}

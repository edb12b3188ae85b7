package unnamed;

/**
 * Where a sticker stands in its layout, as a sticker view reports it.
 */
public final class StickerPositionInfo {
}

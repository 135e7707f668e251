/*
 * YouTube thumbnail choices passed as ThumbnailQuality to a URL processor; UrlAsyncProcessor
 * requests HIGH.
 */
package dk.daltario.stp.video2.entity.youtube;

import dk.daltario.stp.video2.entity.ThumbnailQuality;

/**
 * Common youtube thumbnail resolution format.
 */
public enum YouTubeThumbnailQuality implements ThumbnailQuality {
    FIRST, SECOND, THIRD, FOURTH, MAXIMUM, STANDARD_DEFINITION, MEDIUM, HIGH, DEFAULT;
}

package dk.daltario.stp.video2.entity;

/**
 * Generic class to generalize the quality format of thumbnails.
 * It helps to covers different implementations for different thumbnails providers.
 */
public interface ThumbnailQuality {
}

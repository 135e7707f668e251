/*
 * Video container formats; MP4 is the only constant.
 */
package dk.daltario.stp.video2.entity.extension;

public enum SupportedFormat {
    MP4
}

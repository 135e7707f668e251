/*
 * Marks whether an item has an attachment or none.
 */
package dk.daltario.stp.taskplanner.data.entity.extension;

public enum  AttachmentStatus {
    Empty,
    HasAttachment;
}

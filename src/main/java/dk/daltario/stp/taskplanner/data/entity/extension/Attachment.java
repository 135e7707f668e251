/*
 * Immutable pair of a mime type and a file path, set once by the constructor and only read
 * afterwards; being Serializable, both strings are written along with it.
 */
package dk.daltario.stp.taskplanner.data.entity.extension;

import java.io.Serializable;

/**
 * A local media file picked for a task. An empty mime type means the task's media is removed.
 */
public class Attachment implements Serializable {
    private String mimeType;
    private String path;

    public Attachment(String mimeType, String path) {
        this.mimeType = mimeType;
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }
}

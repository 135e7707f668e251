/*
 * Numeric format id, with equality decided by the id alone.
 */
package dk.daltario.stp.video2.entity.youtube;

public class Format {
    protected int mId;

    public Format(String pFormatString) {
        // Parses the text before the first slash, e.g. "18/x" gives 18; non-numeric text throws
        // NumberFormatException.
        mId = Integer.parseInt(pFormatString.split("/")[0]);
    }

    public Format(int pId) {
        mId = pId;
    }

    public int getId() {
        return this.mId;
    }

    @Override
    public boolean equals(Object pObject) {
        return (pObject instanceof Format) ? ((Format) pObject).mId == this.mId : false;
    }

}

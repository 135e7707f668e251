/*
 * Keys under which screens pass a node id, a dialog view option and a color as arguments.
 */
package dk.daltario.stp.dialognet.utils;

public interface CommonConstants {

    /** Arguments Options */
    public static final String NODE_ID_ARG = "nodeId";
    public static final String DIALOG_VIEW_OPTION_ARG = "dialog_view_option";
    public static final String COLOR_ARG = "color";
}

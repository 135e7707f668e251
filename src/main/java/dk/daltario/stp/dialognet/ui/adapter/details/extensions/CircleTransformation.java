/*
 * Adds no behaviour of its own: the constructor passes the context to RoundedTransformation, which
 * gives that transformation a name in this package.
 */
package dk.daltario.stp.dialognet.ui.adapter.details.extensions;

import android.content.Context;

import dk.daltario.stp.taskplanner.utils.RoundedTransformation;

/**
 * Glide transformation that crops an image to a circle (user avatars); the task planner's
 * RoundedTransformation does the work.
 */
public class CircleTransformation extends RoundedTransformation {

    public CircleTransformation(Context context) {
        super(context);
    }
}

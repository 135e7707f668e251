/*
 * Loads a Roboto typeface from the app's assets for the given FontStyle and sets it on the paint
 * for both drawing and measuring, so text widths match the glyphs drawn.
 */
package dk.daltario.stp.extensions.utils.spans;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import dk.daltario.stp.extensions.ui.widget.extras.FontStyle;

/**
 * Span that draws its text in the Roboto font of a FontStyle, as the Stp widgets do.
 */
public class StpFontStyleSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public StpFontStyleSpan(Context context, FontStyle fontStyle) {
        String name;
        // Bold, Medium and Light have their own files; every other style falls back to Regular,
        // and a null style throws in the switch.
        switch (fontStyle) {
            case Bold:
                name = "fonts/Roboto-Bold.ttf";
                break;
            case Medium:
                name = "fonts/Roboto-Medium.ttf";
                break;
            case Light:
                name = "fonts/Roboto-Light.ttf";
                break;
            default:
                name = "fonts/Roboto-Regular.ttf";
        }
        // Each span loads the asset again; the typeface is not shared between spans.
        typeface = Typeface.createFromAsset(context.getAssets(), name);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(typeface);
    }
}

/*
 * Builds each of the four font-aware widgets from one attribute set that names a font type,
 * background and style. It checks that every widget applies the same alpha and ends up with a
 * typeface. Declaring the array as TextView lets one loop cover all four, since each widget class
 * is a TextView subclass.
 */
package dk.daltario.stp.extensions;

import android.app.Activity;
import android.app.Application;
import android.util.AttributeSet;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dk.daltario.stp.extensions.ui.widget.StpButton;
import dk.daltario.stp.extensions.ui.widget.StpCheckBox;
import dk.daltario.stp.extensions.ui.widget.StpEditText;
import dk.daltario.stp.extensions.ui.widget.StpTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontWidgetsTest {

    /** Each widget reads its layout attributes: secondary text on a dark background is drawn at 70 %. */
    @Test
    public void fontWidgetsTakeTheirLayoutAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One attribute set is shared by all four constructors, so any difference in the result
        // comes from the widget class and not from its input.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontType, "secondary")
                .addAttribute(R.attr.fontBackground, "dark")
                .addAttribute(R.attr.fontStyle, "italic")
                .build();
        TextView[] widgets = {new StpTextView(activity, attrs), new StpButton(activity, attrs),
                new StpCheckBox(activity, attrs), new StpEditText(activity, attrs)};
        for (TextView widget : widgets) {
            // The simple class name is the assertion message, so a failure names the widget. The
            // 0.001 tolerance absorbs float rounding of the alpha.
            assertEquals(widget.getClass().getSimpleName(), 0.70f, widget.getAlpha(), 0.001f);
            assertNotNull(widget.getTypeface());
        }
    }
}

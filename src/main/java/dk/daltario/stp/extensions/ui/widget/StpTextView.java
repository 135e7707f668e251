/*
 * Builds a TextView whose typeface and view alpha follow the fontBackground, fontType and
 * fontStyle XML attributes, which are read once in the constructor. The first instance constructed
 * loads the four Roboto typefaces from assets into static fields, and every later instance in the
 * process shares them, so style lookups pick among cached objects instead of reading files.
 * Background is parsed before type because setFontType chooses its alpha from the fontBackground
 * field. setFontBackground only stores the value, and a later setFontType call applies it.
 */
package dk.daltario.stp.extensions.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import dk.daltario.stp.extensions.R;
import dk.daltario.stp.extensions.ui.widget.extras.FontBackground;
import dk.daltario.stp.extensions.ui.widget.extras.FontStyle;
import dk.daltario.stp.extensions.ui.widget.extras.FontType;

/**
 * <h3>STP Widget</h3>
 * Custom TextView with Roboto fonts and text alpha by font type and background.
 *
 * <h4>Simple Usage</h4>
 * Add StpTextView XML element to your layout.
 *
 * <pre>
 * {@code
 *  <dk.daltario.stp.extensions.ui.widget.StpTextView
 *    android:layout_width="wrap_content"
 *    android:layout_height="wrap_content"
 *
 *    app:fontBackground="light"
 *
 *    tools:text="Add participant"
 *    />
 * }
 * </pre>
 *
 */
public class StpTextView extends AppCompatTextView {

    /**
     * Process-wide cache filled lazily by the constructor; these fields stay null until the first
     * StpTextView is built, and setFont, being an instance method, can only run after that.
     */
    private static Typeface robotoBold;
    private static Typeface robotoMedium;
    private static Typeface robotoRegular;
    private static Typeface robotoLight;

    private FontBackground fontBackground = FontBackground.Light;
    private FontType fontType = FontType.Primary;

    public StpTextView(Context context) {
        this(context, null);
    }

    public StpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StpTextView, 0, 0);
        try {
            // These loads run before the attributes are processed because processFontStyle hands
            // one of these fields straight to setTypeface.
            if (robotoBold == null) {
                robotoBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");

            }

            if (robotoMedium == null) {
                robotoMedium = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
            }

            if (robotoRegular == null) {
                robotoRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            }

            if (robotoLight == null) {
                robotoLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
            }

            processFontBackground(a);
            processFontType(a);
            processFontStyle(a);
        } finally {
            a.recycle();
        }
    }

    private void processFontStyle(TypedArray a) {
        // Without a fontStyle attribute, the default 0 selects robotoBold.
        int fontStyle = a.getInt(R.styleable.StpTextView_fontStyle, 0);
        setTypeface(getFontStyleName(fontStyle));
    }

    private void processFontBackground(TypedArray a) {
        // Unknown values leave the Light default in place.
        int fontBackground = a.getInt(R.styleable.StpTextView_fontBackground, 0);
        if (FontBackground.Light.getValue() == fontBackground) {
            this.fontBackground = FontBackground.Light;
        } else if (FontBackground.Dark.getValue() == fontBackground) {
            this.fontBackground = FontBackground.Dark;
        }
    }

    private void processFontType(TypedArray a) {
        // The default 0 equals Primary, so an element with no fontType gets alpha 0.87 on Light or
        // 1.0 on Dark; codes outside 0 to 3 leave the alpha untouched.
        int fontType = a.getInt(R.styleable.StpTextView_fontType, 0);
        if (FontType.Primary.getValue() == fontType) {
            setFontType(FontType.Primary);
        } else if (FontType.Secondary.getValue() == fontType) {
            setFontType(FontType.Secondary);
        } else if (FontType.Disabled.getValue() == fontType) {
            setFontType(FontType.Disabled);
        } else if (FontType.Hint.getValue() == fontType) {
            setFontType(FontType.Hint);
        }
    }

    public void setFont(FontStyle fontStyle) {
        // A null fontStyle throws NullPointerException, since getValue is called on it.
        setTypeface(getFontStyleName(fontStyle.getValue()));
    }

    /**
     * View.setAlpha fades the whole view rather than only the text colour; for example, Secondary
     * on a Dark background gives 0.70.
     */
    public void setFontType(FontType fontType) {
        this.fontType = fontType;
        switch (this.fontType) {
            case Primary:
                if (fontBackground == FontBackground.Light) {
                    setAlpha(0.87f);
                }
                if (fontBackground == FontBackground.Dark) {
                    setAlpha(1.0f);
                }
                break;
            case Secondary:
                if (fontBackground == FontBackground.Light) {
                    setAlpha(0.54f);
                }
                if (fontBackground == FontBackground.Dark) {
                    setAlpha(0.70f);
                }
                break;
            case Disabled:
                if (fontBackground == FontBackground.Light) {
                    setAlpha(0.38f);
                }
                if (fontBackground == FontBackground.Dark) {
                    setAlpha(0.50f);
                }
                break;
            // Hint uses the same values as Disabled.
            case Hint:
                if (fontBackground == FontBackground.Light) {
                    setAlpha(0.38f);
                }
                if (fontBackground == FontBackground.Dark) {
                    setAlpha(0.50f);
                }
                break;
        }
    }

    /**
     * Null is ignored, and the alpha already applied does not change until setFontType runs again.
     */
    public void setFontBackground(FontBackground fontBackground) {
        if (fontBackground != null) {
            this.fontBackground = fontBackground;
        }
    }


    /**
     * Returns the cached Typeface for a style code: 0 Bold, 1 Medium, 2 Regular and 3 Light, as in
     * FontStyle; any other code gets Regular.
     */
    private Typeface getFontStyleName(int fontStyle) {

        Typeface typeface;

        switch (fontStyle) {
            case 0:
                typeface = robotoBold;
                break;

            case 1:
                typeface = robotoMedium;
                break;

            case 2:
                typeface = robotoRegular;
                break;

            case 3:
                typeface = robotoLight;
                break;

            default:
                typeface = robotoRegular;
        }

        return typeface;
    }
}

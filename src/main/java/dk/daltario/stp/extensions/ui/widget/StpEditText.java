/*
 * Builds an EditText whose typeface and view alpha follow the fontBackground, fontType and
 * fontStyle XML attributes, which are read once in the constructor. The background must be parsed
 * before the type, because setFontType picks its alpha from the fontBackground field. The font
 * file is then loaded from the app's assets. Each setFont call loads a new Typeface from assets,
 * with nothing cached between calls or instances. setFontBackground only stores the value, so the
 * alpha reflects a new background only after the next setFontType call.
 */
package dk.daltario.stp.extensions.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;

import dk.daltario.stp.extensions.R;
import dk.daltario.stp.extensions.ui.widget.extras.FontBackground;
import dk.daltario.stp.extensions.ui.widget.extras.FontStyle;
import dk.daltario.stp.extensions.ui.widget.extras.FontType;

/**
 * <h3>STP Widget</h3>
 * Custom EditText with Roboto fonts and text alpha by font type and background.
 *
 * <h4>Simple Usage</h4>
 * Add StpEditText XML element to your layout.
 *
 * <pre>
 * {@code
 *  <dk.daltario.stp.extensions.ui.widget.StpEditText
 *      android:layout_width="0dip"
 *      android:layout_height="wrap_content"
 *
 *      app:fontBackground="light"
 *      app:fontType="primary" />
 * }
 * </pre>
 *
 */
public class StpEditText extends AppCompatEditText {

    /**
     * Read by setFontType to pick the alpha; it stays Light when the attribute is missing or holds
     * an unknown value.
     */
    private FontBackground fontBackground = FontBackground.Light;
    private FontType fontType = FontType.Primary;

    public StpEditText(Context context) {
        this(context, null);
    }

    public StpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attribute set is null when the one-argument constructor is used, and each getInt
        // then returns the default passed to it; recycling in finally releases the array even if
        // loading a font asset throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StpEditText, 0, 0);
        try {
            processFontBackground(a);
            processFontType(a);
            processFontStyle(a);
        } finally {
            a.recycle();
        }
    }

    private void processFontStyle(TypedArray a) {
        // With no fontStyle attribute, the default 0 maps to Roboto-Bold in getFontStyleName, not
        // to Regular.
        int fontStyle = a.getInt(R.styleable.StpEditText_fontStyle, 0);
        final String fontPath = getFontStyleName(fontStyle);
        if (!TextUtils.isEmpty(fontPath)) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            setTypeface(typeface);
        }
    }

    private void processFontBackground(TypedArray a) {
        // A value that matches neither constant leaves the field at its Light default.
        int fontBackground = a.getInt(R.styleable.StpEditText_fontBackground, 0);
        if (FontBackground.Light.getValue() == fontBackground) {
            this.fontBackground = FontBackground.Light;
        } else if (FontBackground.Dark.getValue() == fontBackground) {
            this.fontBackground = FontBackground.Dark;
        }
    }

    private void processFontType(TypedArray a) {
        // The default 0 equals Primary, so an element without fontType still gets
        // setFontType(Primary), which gives alpha 0.87 on a Light background; a value outside 0 to
        // 3 calls nothing and leaves the alpha unchanged.
        int fontType = a.getInt(R.styleable.StpEditText_fontType, 0);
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
        final String fontPath = getFontStyleName(fontStyle.getValue());
        if (!TextUtils.isEmpty(fontPath)) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            setTypeface(typeface);
        }
    }

    /**
     * Alpha goes through View.setAlpha, so it fades the whole view and not only the text colour. A
     * null argument throws NullPointerException at the switch, after the field has already been
     * assigned.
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
            // Disabled and Hint share the same pair of values: 0.38 on Light and 0.50 on Dark.
            case Disabled:
                if (fontBackground == FontBackground.Light) {
                    setAlpha(0.38f);
                }
                if (fontBackground == FontBackground.Dark) {
                    setAlpha(0.50f);
                }
                break;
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
     * A null argument is ignored and the previous background is kept.
     */
    public void setFontBackground(FontBackground fontBackground) {
        if (fontBackground != null) {
            this.fontBackground = fontBackground;
        }
    }


    /**
     * Maps a style code to an asset path under fonts/: 0 Bold, 1 Medium, 2 Regular and 3 Light,
     * the same codes as FontStyle.getValue. Any other code, such as -1 or 4, falls back to
     * Regular, so the result is never empty.
     */
    private String getFontStyleName(int fontStyle) {

        String fontPath;


        switch (fontStyle) {
            case 0:
                fontPath = "fonts/Roboto-Bold.ttf";
                break;

            case 1:
                fontPath = "fonts/Roboto-Medium.ttf";
                break;

            case 2:
                fontPath = "fonts/Roboto-Regular.ttf";
                break;

            case 3:
                fontPath = "fonts/Roboto-Light.ttf";
                break;

            default:
                fontPath = "fonts/Roboto-Regular.ttf";
        }

        return fontPath;
    }
}

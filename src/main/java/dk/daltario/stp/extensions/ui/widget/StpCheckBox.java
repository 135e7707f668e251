/*
 * A checkbox whose typeface and view alpha are driven by custom XML attributes or by setters. Its
 * constructor reads fontBackground, then fontType, then fontStyle; the order matters because
 * setFontType chooses the alpha from the type together with the stored background. Font style
 * codes 0, 1, 2 and 3 load the Roboto Bold, Medium, Regular and Light assets, and any other code
 * loads Regular.
 */
package dk.daltario.stp.extensions.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.AttributeSet;

import dk.daltario.stp.extensions.R;
import dk.daltario.stp.extensions.ui.widget.extras.FontBackground;
import dk.daltario.stp.extensions.ui.widget.extras.FontStyle;
import dk.daltario.stp.extensions.ui.widget.extras.FontType;

public class StpCheckBox extends AppCompatCheckBox {
    //region Class Members
    private FontBackground fontBackground = FontBackground.Light;
    /**
     * Primary on a Light background stays in effect when the attributes carry codes that these
     * processors do not recognize.
     */
    private FontType fontType = FontType.Primary;
    //endregion

    //region Constructors
    public StpCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The finally block recycles the styled array even when a read or a font asset load
        // throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StpCheckBox, 0, 0);
        try {
            processFontBackground(a);
            processFontType(a);
            processFontStyle(a);
        } finally {
            a.recycle();
        }
    }

    public StpCheckBox(Context context) {
        // The single-argument form passes no attributes, so each read takes its default of 0
        // unless the theme supplies one, which selects the Bold face.
        this(context, null);
    }
    //endregion

    //region Custom Methods
    private void processFontStyle(TypedArray a){
        final int indexFontStyle = R.styleable.StpCheckBox_fontStyle;
        // The default here is 0, so a checkbox without fontStyle is drawn in Bold.
        int fontStyleType = a.getInt(indexFontStyle, 0);

        String fontStyle = getFontStyleName(fontStyleType);

        if (!TextUtils.isEmpty(fontStyle)) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontStyle);
            setTypeface(tf);
        }
    }

    private void processFontBackground(TypedArray a){
        final int indexFontBackground = R.styleable.StpCheckBox_fontBackground;

        // A code that matches nothing keeps whatever background was set before.
        int indFontBackground = a.getInt(indexFontBackground, 0);
        if (FontBackground.Light.getValue() == indFontBackground) {
            this.fontBackground = FontBackground.Light;
        } else {
            if (FontBackground.Dark.getValue() == indFontBackground) {
                this.fontBackground = FontBackground.Dark;
            }
        }
    }

    private void processFontType(TypedArray a){
        final int indexFontType = R.styleable.StpCheckBox_fontType;

        // When the code matches no type, setFontType is never called, so fontType stays Primary
        // and the alpha is left untouched.
        int indFontType = a.getInt(indexFontType, 0);
        if (FontType.Primary.getValue() == indFontType) {
            setFontType(FontType.Primary);
        } else {
            if (FontType.Secondary.getValue() == indFontType) {
                setFontType(FontType.Secondary);
            } else {
                if (FontType.Disabled.getValue() == indFontType) {
                    setFontType(FontType.Disabled);
                } else {
                    if (FontType.Hint.getValue() == indFontType) {
                        setFontType(FontType.Hint);
                    }
                }
            }
        }
    }

    /**
     * Use to set the button's text style (bold, medium, regular, light)
     */
    public void setFont(FontStyle font) {
        // getFontStyleName maps the style's value, and values other than 0 to 3 fall back to
        // Regular.
        String fontPath = getFontStyleName(font.getValue());

        if (!TextUtils.isEmpty(fontPath)) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            setTypeface(tf);
        }
    }

    /**
     * Use to set the button's text color (primary, secondary, disabled, hint)
     */
    public void setFontType(FontType fontType) {
        // The alpha is applied with setAlpha, so it fades the box as well as its label. Example:
        // Primary gives 0.87 on Light and 1.0 on Dark, Secondary gives 0.54 and 0.7, and Disabled
        // and Hint give 0.38 and 0.5. A null type throws NullPointerException at the switch.
        this.fontType = fontType;

        switch (this.fontType) {
            case Primary:
                if (this.fontBackground == FontBackground.Light)
                    setAlpha(0.87f);

                if (this.fontBackground == FontBackground.Dark)
                    setAlpha(1.0f);

                break;
            case Secondary:
                if (this.fontBackground == FontBackground.Light)
                    setAlpha(0.54f);

                if (this.fontBackground == FontBackground.Dark)
                    setAlpha(0.7f);

                break;
            case Disabled:
                if (this.fontBackground == FontBackground.Light)
                    setAlpha(0.38f);

                if (this.fontBackground == FontBackground.Dark)
                    setAlpha(0.5f);

                break;
            case Hint:
                if (this.fontBackground == FontBackground.Light)
                    setAlpha(0.38f);

                if (this.fontBackground == FontBackground.Dark)
                    setAlpha(0.5f);

                break;
            default:
                break;
        }
    }

    /**
     * Use to set the background behind the font color.
     * Used to define the text's alpha factor (0f - 1f)
     * To be used with
     * @method setFontType(FontType)
     */
    public void setFontBackground(FontBackground fontBackground) {
        // Only the background is stored, and null is ignored; the alpha changes only when
        // setFontType runs next.
        if (fontBackground != null)
            this.fontBackground = fontBackground;
    }
    //endregion

    //region Helpers
    private String getFontStyleName(int fontStyle) {
        // Because the path starts as Regular, Regular is the result for any code not matched
        // below.
        String fontPath = "fonts/Roboto-Regular.ttf";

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
        }

        return fontPath;
    }
    //endregion
}

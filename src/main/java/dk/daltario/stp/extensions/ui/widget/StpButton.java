/*
 * A button whose typeface and view alpha come from custom XML attributes or from setters. The
 * constructor reads fontBackground, then fontType, then fontStyle; the background must be known
 * first because setFontType picks the alpha from the type together with the background. Font style
 * codes 0 to 3 load the Roboto Bold, Medium, Regular and Light asset files, and any other code
 * falls back to Regular.
 */
package dk.daltario.stp.extensions.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import dk.daltario.stp.extensions.R;
import dk.daltario.stp.extensions.ui.widget.extras.FontBackground;
import dk.daltario.stp.extensions.ui.widget.extras.FontStyle;
import dk.daltario.stp.extensions.ui.widget.extras.FontType;

public class StpButton extends AppCompatButton {
    //region Class Members
    private FontBackground fontBackground = FontBackground.Light;
    /**
     * Together with the Light background, Primary stays in effect whenever the attributes hold a
     * code that is not recognized.
     */
    private FontType fontType = FontType.Primary;
    //endregion

    //region Constructors
    public StpButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The styled array must be recycled, so the finally block releases it even if reading an
        // attribute or loading a font asset throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StpButton, 0, 0);
        try {
            processFontBackground(a);
            processFontType(a);
            processFontStyle(a);
        } finally {
            a.recycle();
        }
    }

    public StpButton(Context context) {
        // Building without attributes means each read uses its default of 0 unless the theme
        // supplies a value, which gives the Bold face.
        this(context, null);
    }
    //endregion

    //region Custom Methods
    private void processFontStyle(TypedArray a){
        final int indexFontStyle = R.styleable.StpButton_fontStyle;
        // An absent attribute reads as 0, which getFontStyleName maps to Bold.
        int fontStyleType = a.getInt(indexFontStyle, 0);

        String mFontStyle = getFontStyleName(fontStyleType);

        if (!TextUtils.isEmpty(mFontStyle)) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), mFontStyle);
            setTypeface(tf);
        }
    }

    private void processFontBackground(TypedArray a){
        final int indexFontBackground = R.styleable.StpButton_fontBackground;

        // A code that matches neither Light nor Dark leaves the current background unchanged.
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
        final int indexFontType = R.styleable.StpButton_fontType;

        // When the code matches none of the four types, setFontType is skipped, so fontType stays
        // Primary and the view keeps its current alpha.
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
        // The style's value passes through getFontStyleName, so only 0 to 3 select a specific face
        // and anything else gives Regular.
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
        // setAlpha changes the opacity of the whole view, not only the text color. Example:
        // Secondary on a Dark background gives 0.7, while Disabled and Hint share 0.38 on Light
        // and 0.5 on Dark. Passing null throws NullPointerException at the switch.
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
        // Only the field changes, so call setFontType afterwards for the new background to affect
        // the alpha. Null is ignored.
        if (fontBackground != null)
            this.fontBackground = fontBackground;
    }
    //endregion

    //region Helpers
    private String getFontStyleName(int fontStyle) {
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

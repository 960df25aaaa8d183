/*
 * Applies a typeface loaded from the asset path in the fontAssetPath XML attribute, creating a new
 * Typeface for each view because nothing is cached.
 */
package step.forward.speaker.booster.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import step.forward.speaker.booster.R;

public class TypefacedTextView extends TextView {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor's preview, where the view keeps its default typeface.
        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.TypefacedTextView);
            String fontAssetPath = typedArray.getString(R.styleable.TypefacedTextView_fontAssetPath);
            typedArray.recycle();
            if (fontAssetPath != null) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
                setTypeface(typeface);
            }
        }
    }
}

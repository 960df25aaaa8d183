/*
 * Provides a Button that takes its typeface from an asset path set by the fontAssetPath XML
 * attribute. Every constructor ends in the three-argument one, which loads each path's font once
 * into a static map shared by all instances and reuses it afterwards.
 */
package step.forward.speaker.booster.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

import step.forward.speaker.booster.R;

public class TypefacedButton extends Button {

    /**
     * Maps asset path to loaded Typeface; created by the first construction and shared by every
     * later button.
     */
    private static Map<String, Typeface> typefaceCache;

    public TypefacedButton(Context context) {
        this(context, null);
    }

    public TypefacedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefacedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (typefaceCache == null) {
            typefaceCache = new HashMap<>();
        }

        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.TypefacedButton);
        if (typedArray != null) {
            Typeface typeface;
            // Null when the XML leaves it unset, and then the default typeface stays.
            String fontAssetPath = typedArray.getString(R.styleable.TypefacedButton_fontAssetPath);
            if(fontAssetPath != null) {
                if (typefaceCache.containsKey(fontAssetPath)) {
                    typeface = typefaceCache.get(fontAssetPath);
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
                    typefaceCache.put(fontAssetPath, typeface);
                }
                setTypeface(typeface);
            }
            // Recycled on every path through this block, including when no font path was set.
            typedArray.recycle();
        }
    }
}

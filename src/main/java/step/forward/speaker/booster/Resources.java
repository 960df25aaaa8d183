package step.forward.speaker.booster;

/**
 * The attribute sets that the custom views in ui read, declared in res/values/attrs.xml.
 */
public final class Resources {

    public static final class Styleable {
        public static final int[] TypefacedButton = R.styleable.TypefacedButton;
        public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;
    }
}

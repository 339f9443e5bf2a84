package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

/**
 * The JVM's verifier must load this AppCompat class to check Glide's DrawableDecoderCompat (a
 * placeholder by resource id, as ImagesAdapter sets); Android's does not. Glide then finds no
 * AppCompatResources and falls back to the framework's drawables, as on a device without AppCompat.
 */
public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}

package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

/**
 * The JVM verifies Glide's DrawableDecoderCompat (a placeholder by resource id, as ImagesAdapter
 * sets) only when this AppCompat class can be loaded; Android does not. The app has no AppCompat,
 * so Glide then falls back to the framework's drawables, as it does on a device.
 */
public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}

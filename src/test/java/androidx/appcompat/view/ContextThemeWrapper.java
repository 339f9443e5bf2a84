// Test-only stand-in for AppCompat's ContextThemeWrapper, which the app does not use: the JVM's
// verifier loads this class to check Glide's DrawableDecoderCompat (a placeholder given by
// resource id, as ImagesAdapter sets), while Android's does not. Glide then finds no
// AppCompatResources and falls back to the framework's drawables, as on a device without AppCompat.
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

/**
 * Only a class of this name and package has to exist, so its one constructor just passes to the
 * framework class.
 */
public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}

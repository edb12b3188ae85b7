/*
 * Abstract Drawable base that adds the TintAwareDrawable contract and declares nothing more.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.TintAwareDrawable;

abstract class AbstractTintDrawable extends Drawable implements TintAwareDrawable {
}

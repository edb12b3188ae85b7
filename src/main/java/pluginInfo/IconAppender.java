/*
 * Appends "Icon:", the Drawable's toString text (not its image) and the separator to the shared
 * StringBuilder; non-Drawable input throws ClassCastException.
 */
package pluginInfo;

import android.graphics.drawable.Drawable;

import java.util.function.Consumer;

public final class IconAppender implements Consumer{

    public IconAppender(String separator, StringBuilder builder){
        this.builder = builder;
        this.separator = separator;
    }
    @Override
    public final void accept(Object o){
        o = (Drawable)o;
        builder.append("Icon:").append(o).append(separator);
    }
    public final StringBuilder builder;
    public final String separator;
}

/*
 * Appends "Developer:", the value and the separator to the shared StringBuilder when used as an
 * Optional.ifPresent callback; non-String input throws ClassCastException.
 */
package pluginInfo;

import java.util.function.Consumer;

public final class DeveloperAppender implements Consumer{

    public DeveloperAppender(String separator, StringBuilder builder){
        this.builder = builder;
        this.separator = separator;
    }
    @Override
    public final void accept(Object o){
        o = (String)o;
        builder.append("Developer:").append(o).append(separator);
    }
    public final StringBuilder builder;
    public final String separator;
}

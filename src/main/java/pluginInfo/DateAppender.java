/*
 * Appends "Date:", the Date's toString text and the separator to the shared StringBuilder when
 * used as an Optional.ifPresent callback; non-Date input throws ClassCastException.
 */
package pluginInfo;

import java.util.Date;
import java.util.function.Consumer;

public final class DateAppender implements Consumer{

    public DateAppender(String separator, StringBuilder builder){
        this.builder = builder;
        this.separator = separator;
    }
    @Override
    public final void accept(Object o){
        o = (Date)o;
        builder.append("Date:").append(o).append(separator);
    }
    public final StringBuilder builder;
    public final String separator;
}

package com.lanvotro.common.asm;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.SerialVersionUIDAdder;

/**
 * A class visitor that passes a class on to the next visitor with its serialVersionUID field
 * present: a serializable class that declares none gets the value the JVM would compute for the
 * original class, so instrumenting it does not change its serial form.
 */
public class SerialIDInstrumenter extends SerialVersionUIDAdder {
    /**
     * Creates the instrumenter; {@link #setNext} names the visitor it passes the class to.
     */
    public SerialIDInstrumenter() {
        // There is no next visitor yet, so setNext must be called before a class is visited.
        super(Opcodes.ASM9, null);
    }

    /**
     * Sets the visitor that receives the class.
     *
     * @param next the next visitor
     */
    public void setNext(ClassVisitor next) {
        // cv is ClassVisitor's delegate. Setting it here lets the instance be chained after it is
        // created.
        this.cv = next;
    }
}

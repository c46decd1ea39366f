package eltabex.domain.controls;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import eltabex.domain.signals.AInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.LogicOutPin;
import eltabex.io.EltaBexObjectInputStream;

/**
 * Represents an arbitrary FDS control; an input pin is included for
 * compatibility with other controls, but it must not be connected
 */
public class ManualCtrl extends AControl {

	static final long serialVersionUID = 1l;

    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException,
            IOException {
        ois.defaultReadObject();
        EltaBexObjectInputStream.fixPre180InconsistentSignalPins(ois, this);
    }
    
    private IInPin d_inPin;
    private LogicOutPin d_outPin;
    private final String d_fdsText;
    
    /**
     * Constructor
     * @param fdsText the FDS text that is provided by this control
     * @param ctrlName the control name; may be empty
     */
    public ManualCtrl(String fdsText, String ctrlName) {
        super(ctrlName);
        d_fdsText = fdsText;
        d_outPin = new LogicOutPin(this);
        // The input pin ignores every connection attempt and reports none, so this control never
        // takes an input.
        d_inPin = new NullInPin(this);
    }
    
    @Override
    protected String getDefaultName() {
        return "";
    }
    
    /**
     * Left empty so the name given at construction cannot be changed.
     */
    @Override
    public void setName(String name) {
    }
    
    /**
     * Get the FDS text supplied by this control
     * @return the FDS text
     */
    public String getFDSText() {
        return d_fdsText;
    }

    @Override
    public Object clone() {
        ManualCtrl clone = (ManualCtrl) super.clone();
        // Pins refer back to their owner, so the clone gets its own.
        clone.d_inPin = (IInPin) d_inPin.clone(clone);
        clone.d_outPin = d_outPin.clone(clone);
        return clone;
    }

    @Override
    public IInPin getInputPin() {
        return d_inPin;
    }

    @Override
    public List<? extends IOutPin> getOutputPins() {
        return Arrays.asList(d_outPin);
    }
    
    private static class NullInPin extends AInPin {

        static final long serialVersionUID = 1l;

        public NullInPin(ISignalSink sink) {
            super(sink);
        }

        @Override
        public boolean isConnected(IOutPin pin) {
            return false;
        }

        @Override
        public boolean disconnectAll() {
            // Reports success since there is never anything to disconnect.
            return true;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Set<? extends IOutPin> getConnections() {
            return Collections.EMPTY_SET;
        }

        @Override
        public boolean isCompatible(IOutPin pin) {
            return false;
        }

        @Override
        public int replaceConnections(UnaryOperator<IOutPin> replacer) {
            return 0;
        }
    }

    @Override
    public boolean isWire() {
        // With no FDS text or no name there is nothing to emit, so the control is treated as a
        // pass-through.
        return d_fdsText.isEmpty() || getName() == null;
    }

    @Override
    public boolean isComplete() {
        return true;
    }
    
    @Override
    public boolean isEquiv(Object obj) {
        // Compared by identity only, so two manual controls with the same text are never merged.
        return this == obj;
    }

}

/*
 * An integer output pin whose equality also requires the IntOutPin class, so it is told apart from
 * other pin classes that share the same base state.
 */
package eltabex.domain.signals;

import eltabex.Intl;

public class IntOutPin extends AOutPin implements IIntegerOutPin {
	static final long serialVersionUID = 1L;	
	
	public IntOutPin(ISignalSource parent) {
		this(parent, Intl.intl("OUT"));
	}
	
	public IntOutPin(ISignalSource parent, String name) {
		super(parent, name);		
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IntOutPin && super.equals(obj);
	}

	@Override
	public int hashCode() {
		// The added constant keeps hash codes apart from other pin classes with equal base state.
		return super.hashCode() + 702015;
	}
	
	@Override
	public void restoreFrom(IOutPin refObject) {
		//no custom stuff (only super stuff)
	}
}

/*
 * Holds the model's solid materials as one composite, labelled with the translated name
 * "Materials".
 */
package eltabex.domain.boundcond.mat;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's solid materials. */
public class MaterialManager extends Composite<Material> {
	private static final long serialVersionUID = 1L;

	public MaterialManager() {
		super(Intl.intl("Materials"));
	}
}

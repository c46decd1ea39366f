package eltabex.domain;

import java.util.Map;

import eltabex.EltaBex;

import thunderheadeng.gui.framework.UndoFramework;

/** An object that can have its state imprinted to another object */
public interface IImprintable<T extends IImprintable<T>> {
	
	/** Gets a fresh object that can be used to restore (imprint) the state of this object */
	T getRestoreObject();
	
	/** Restores the state (imprints it) on this object with the state of the given restore info */
	void imprint(T refObject);
	
	/** Imprints the given source onto the given target and returns the target */
	@SuppressWarnings("squid:S1172")
	public static <T extends IImprintable<T>, T2 extends IImprintable<T>> T2 imprintOn(T2 target,
		T source) {
		// Returns the target, so a freshly created restore object can be imprinted and used in one
		// expression.
		target.imprint(source);
		return target;
	}
	
	/** Imprints the given object's values on this object inside the given task */
	public default void taskImprint(UndoFramework.UndoSession undo, T refObject) {
		assert getClass().equals(refObject.getClass());
		assert (EltaBex.getApp() != null);
		assert this instanceof IPyroObject;
		// The undo entry is recorded before imprinting, so undoing restores the state that existed
		// beforehand.
		undo.insertUndoEntry_restore((IPyroObject) this);
		imprint(refObject);
	}
	
	/** Imprints the given object's values on the given target object */
	public static <T extends IImprintable<T>> void taskImprint(UndoFramework.UndoSession undo,
		Map<T, T> imprintObjs) {
		// Each key is imprinted with its value, each in its own undo entry; the order follows the
		// map's iteration order.
		imprintObjs.entrySet().stream().forEach(kvPair -> {
				kvPair.getKey().taskImprint(undo, kvPair.getValue());
			});
	}
	
}

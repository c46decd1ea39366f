package eltabex.io.fds;

import eltabex.domain.IPyroObject;

/**
 * Where the record writers put the records of the objects: it takes each record with the object
 * it is of, and gives them what they need to know of the write ({@link #getProps()}).
 */
public interface IFDSRecordRenderer {
	/** Takes the record of the object (null for a record of no object); the object's own parameters are added to it. */
	void render(FDSRenderRecord rec, IPyroObject o);

	/** Takes text that is written as it is: records kept from FDS text read before. */
	void appendText(String text);

	/** @return the settings and the model of the write */
	FDSRenderProps getProps();
}

package eltabex.io.fds;

import eltabex.Intl;

/** FDS text that is not made of namelist records: a record, text or list left open, a parameter without a value. */
public class FDSParseException extends Exception {
	private static final long serialVersionUID = 1L;

	/** @param line the line of the text, from 1, where the fault is */
	public FDSParseException(String msg, int line) {
		super(String.format("%s (%s %d)", msg, Intl.intl("line"), line));
	}
}

package eltabex.domain;

import java.io.Serializable;

/** The record of the model's last FDS run, kept with the model; a model never run has an empty one. */
public class FDSRun implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The input file FDS last ran, null if it never ran: its results are beside it. */
	public String fdsFilepath;
}

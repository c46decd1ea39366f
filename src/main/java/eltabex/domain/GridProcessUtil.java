package eltabex.domain;

import eltabex.Intl;

/** The settings for giving the meshes of an MPI run to its processes (MPI_PROCESS) */
public final class GridProcessUtil {
	
	private GridProcessUtil() {
	}
	
	/** How many MPI processes a run starts */
	public enum PROC_COUNT {
		/** One process per mesh */
		PER_MESH(Intl.intl("One process per mesh")),
		/** One process per processor core */
		PER_CORE(Intl.intl("One process per core"));
		
		/** The name shown to the user */
		private final String d_name;
		
		private PROC_COUNT(String name) {
			d_name = name;
		}
		
		/**
		 * This gives the shown, translated name and not the constant's name; use the constant
		 * where the choice is stored or compared.
		 */
		@Override public String toString() {
			return d_name;
		}
	}
	
	/** How the meshes are given to the processes */
	public enum PREF {
		/** No MPI_PROCESS is written: FDS gives each mesh its own process */
		NONE(Intl.intl("None")),
		/** Consecutive meshes are grouped so that the processes get about equal numbers of cells */
		BASIC(Intl.intl("Balance cells"));
		
		/** The name shown to the user */
		private final String d_name;
		
		private PREF(String name) {
			d_name = name;
		}
		
		/**
		 * Like PROC_COUNT, this is the shown name, not name().
		 */
		@Override public String toString() {
			return d_name;
		}
	}
}

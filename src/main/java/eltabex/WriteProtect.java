package eltabex;

import java.io.Serializable;

/** A model's protection against changes, with an optional password; saved with the model. */
public class WriteProtect implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String d_password;

	private WriteProtect(String password) {
		d_password = password;
	}

	/** Protects the model; a null or empty password protects it without one. */
	public static void addProtection(PyroMod mod, String password) {
		mod.setWriteProtect(new WriteProtect(password == null || password.isEmpty() ? null : password));
	}

	public static void removeProtection(PyroMod mod) {
		mod.setWriteProtect(null);
	}

	public static boolean isPasswordProtected(PyroMod mod) {
		return mod.getWriteProtect() != null && mod.getWriteProtect().d_password != null;
	}
}

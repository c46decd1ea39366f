package eltabex;

/** The model: the root of every object the user builds. */
public class PyroMod {
}

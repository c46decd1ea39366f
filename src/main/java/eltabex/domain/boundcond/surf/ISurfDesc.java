package eltabex.domain.boundcond.surf;

import java.io.Serializable;

/**
 * Describes how a surface works: inert, burning, blowing, held at a temperature, and so on.
 * Descriptions are immutable values: a surface is changed by giving it a new description, and two
 * descriptions are equal when they hold equal settings.
 */
public interface ISurfDesc extends Serializable {
}

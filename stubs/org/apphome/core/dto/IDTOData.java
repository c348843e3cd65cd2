/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.core.dto;

/**
 * Marks an interface whose getters and setters DTODataUtils backs with a map.
 */
public interface IDTOData {
}

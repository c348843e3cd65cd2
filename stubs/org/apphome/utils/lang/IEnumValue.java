/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.utils.lang;

/**
 * An enum constant's stored value.
 */
public interface IEnumValue<T> {

	T getEnumValue();
}

package com.motorola.bodyguard.app;

/**
 * Simple interface used by components communicating recipients change.
 *
 */
public interface RecipientChangeListener {
	/**
	 * Implementations are told of a recipient change through one boolean flag.
	 */
	void hasRecipient(boolean hasAny);
}

/*
 * Cache work that runExclusive runs while holding the manager's lock.
 */
package com.ca.client.cache2;

interface InstanceAction {

	public abstract void execute() throws CacheBlockedException;

}

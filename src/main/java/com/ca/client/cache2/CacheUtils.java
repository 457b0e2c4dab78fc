/*
 * Empty package-private class that declares no fields or methods.
 */
package com.ca.client.cache2;

class CacheUtils {
}

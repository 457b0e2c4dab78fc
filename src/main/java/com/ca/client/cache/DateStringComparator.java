/*
 * Orders the expiry column chronologically by parsing both displayed strings into Date values and
 * comparing those, rather than comparing the text itself.
 */
package com.ca.client.cache;

import java.util.Comparator;
import java.util.Date;

class DateStringComparator implements Comparator {
	final CertificatesPanel owner;

	DateStringComparator(CertificatesPanel owner) {
		super();
		this.owner = owner;
	}
	
	public int compareDates(String o1, String o2) {
		return new Date(o1).compareTo(new Date(o2));
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareDates((String) o1, (String) o2);
	}
}

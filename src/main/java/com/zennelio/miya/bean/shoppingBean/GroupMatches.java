/*
 * Wraps one MatchesResult with an int status.
 */
package com.zennelio.miya.bean.shoppingBean;

public class GroupMatches {
	public MatchesResult result;
	public int status;
}

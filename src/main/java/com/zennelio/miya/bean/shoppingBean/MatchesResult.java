/*
 * Holds a list of Matches entries, null until assigned.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.util.ArrayList;

public class MatchesResult {
	public ArrayList<Matches> matches;
}

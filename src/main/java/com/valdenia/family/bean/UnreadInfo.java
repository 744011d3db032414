/*
 * A single public int that stays 0 when not written.
 */
package com.valdenia.family.bean;

/** The number of unread appointment messages of a user. */
public class UnreadInfo {
	public int unread;
}

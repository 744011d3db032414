/*
 * Declares the Constants class, which holds no members.
 */
package com.valdenia.family.util;

public class Constants {


}

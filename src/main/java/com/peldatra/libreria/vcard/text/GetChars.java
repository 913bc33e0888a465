/*
 * CharSequence that can also copy a character range into a given array at an offset.
 */
package com.peldatra.libreria.vcard.text;

public abstract interface GetChars
  extends CharSequence
{
  public abstract void getChars(int start, int end, char[] dest, int destOffset);
}

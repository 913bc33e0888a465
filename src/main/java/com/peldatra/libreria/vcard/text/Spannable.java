/*
 * Spanned text whose spans can be attached with a range and flags, or removed.
 */
package com.peldatra.libreria.vcard.text;

public abstract interface Spannable
  extends Spanned
{
  public abstract void removeSpan(Object what);

  public abstract void setSpan(Object what, int start, int end, int flags);
}

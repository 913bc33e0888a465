package com.peldatra.libreria.vcard.text;

/**
 * Text that can carry markup objects over ranges of its characters.
 */
public abstract interface Spanned
  extends CharSequence
{
}

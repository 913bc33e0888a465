/*
 * Checked exception for vCard errors with an optional message; the nested and version variants
 * extend it.
 */
package com.peldatra.libreria.vcard.syncml.pim.vcard;

public class VCardException extends Exception
{
  private static final long serialVersionUID = 1L;

  public VCardException()
  {
  }

  public VCardException(String message)
  {
    super(message);
  }
}

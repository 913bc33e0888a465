/*
 * Subtype of VCardException, so handlers catching VCardException also catch it; it adds only two
 * constructors.
 */
package com.peldatra.libreria.vcard.syncml.pim.vcard;

public class VCardVersionException extends VCardException
{
  private static final long serialVersionUID = 1L;

  public VCardVersionException()
  {
  }

  public VCardVersionException(String message)
  {
    super(message);
  }
}

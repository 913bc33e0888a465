/*
 * Marker interface; the empty Concrete class is an instantiable implementation of it.
 */
package com.peldatra.libreria.vcard.text;

public abstract interface NoCopySpan
{
  public static class Concrete
    implements NoCopySpan
  {
  }
}

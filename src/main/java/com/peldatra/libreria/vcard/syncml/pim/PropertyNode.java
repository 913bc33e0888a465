/*
 * Mutable holder of one property's name and value, passed to ContactStruct.addExtension.
 */
package com.peldatra.libreria.vcard.syncml.pim;

/**
 * One vCard property: its name (e.g. "BDAY") and its value as text.
 */
public class PropertyNode
{
  public String propName;
  public String propValue;

}

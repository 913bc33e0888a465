/*
 * Declares callbacks in start/end pairs for a whole run, a record (with its type) and a property,
 * plus calls that deliver a property's group, name, parameter type and value, and its list of
 * values.
 */
package com.peldatra.libreria.vcard.syncml.pim;

import java.util.List;

public abstract interface VBuilder
{
  public abstract void end();

  public abstract void endProperty();

  public abstract void endRecord();

  public abstract void propertyGroup(String group);

  public abstract void propertyName(String name);

  public abstract void propertyParamType(String type);

  public abstract void propertyParamValue(String value);

  public abstract void propertyValues(List<String> values);

  public abstract void start();

  public abstract void startProperty();

  public abstract void startRecord(String type);
}

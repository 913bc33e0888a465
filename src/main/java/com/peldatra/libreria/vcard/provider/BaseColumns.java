/*
 * Shared column names; _ID picks each contact row's id from a cursor.
 */
package com.peldatra.libreria.vcard.provider;

public interface BaseColumns
{
  public static final String _COUNT = "_count";
  public static final String _ID = "_id";
}

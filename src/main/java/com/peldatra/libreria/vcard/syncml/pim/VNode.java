/*
 * Plain holder for a named record's PropertyNode list and a parse status starting at 1.
 */
package com.peldatra.libreria.vcard.syncml.pim;

import java.util.ArrayList;

public class VNode
{
  public String VName;
  public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
  public int parseStatus = 1;

}

/*
 * Plain data holder filled field by field. Scalars are public fields, while each add method
 * creates its list on first use and appends one record. VCardComposer reads these fields to write
 * the card, and displayString gives a short label from the name or the first phone.
 */
package com.peldatra.libreria.vcard.syncml.pim.vcard;

import com.peldatra.libreria.vcard.syncml.pim.PropertyNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One contact as read from the phone, ready to be written as a vCard by VCardComposer. The lists
 * stay null until their first add, so a screen can tell "none" from "empty"; notes alone starts as
 * an empty list.
 */
public class ContactStruct
{
  /** Nome visualizzato; null finche non viene letto */
  public String name;
  /** Cognome */
  public String surName;
  /** Cognome fonetico */
  public String phoneticName;
  /** Foto del contatto, null se non c'e */
  public byte[] photoBytes;
  /** Tipo della foto (es. "JPG") */
  public String photoType;
  /** Note, anche null */
  public List<String> notes = new ArrayList<String>();
  /** Ruolo e azienda principali */
  public String title;
  public String company;
  /**
   * Null until addPhone first runs. The order of the add calls is the order of the TEL lines in
   * the card.
   */
  public List<PhoneData> phoneList;
  /**
   * Holds e-mails and addresses together, told apart by kind. VCardComposer writes kind 1 as EMAIL
   * and kind 2 as ADR, and skips any other kind.
   */
  public List<ContactMethod> contactmethodList;
  public List<OrganizationData> organizationList;
  /** Proprieta aggiuntive (BDAY, WEB, X-AIM...), nome -> valori, nell'ordine di inserimento */
  public Map<String, List<String>> extensionMap;

  public static class PhoneData
  {
    /** ContactsContract Phone.TYPE_* */
    public int type;
    /**
     * The number as given; VCardComposer skips blank values.
     */
    public String data;
    /**
     * Read only for type 0, where VCardComposer turns it into the TEL type.
     */
    public String label;
    public boolean isPrimary;
  }

  public static class ContactMethod
  {
    /** Contacts.KIND_*: 1 email, 2 indirizzo, 3 im */
    public int kind;
    /** Tipo di email o indirizzo, o protocollo per gli im */
    public int type;
    public String data;
    public String label;
    public boolean isPrimary;
  }

  public static class OrganizationData
  {
    public int type;
    public String companyName;
    public String positionName;
    public boolean isPrimary;
  }

  /**
   * Appends in call order. Duplicates are kept, since nothing checks for an existing number.
   */
  public void addPhone(int type, String data, String label, boolean isPrimary)
  {
    if (this.phoneList == null)
      this.phoneList = new ArrayList<PhoneData>();
    PhoneData phone = new PhoneData();
    phone.type = type;
    phone.data = data;
    phone.label = label;
    phone.isPrimary = isPrimary;
    this.phoneList.add(phone);
  }

  public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary)
  {
    if (this.contactmethodList == null)
      this.contactmethodList = new ArrayList<ContactMethod>();
    ContactMethod method = new ContactMethod();
    method.kind = kind;
    method.type = type;
    method.data = data;
    method.label = label;
    method.isPrimary = isPrimary;
    this.contactmethodList.add(method);
  }

  public void addOrganization(int type, String companyName, String positionName, boolean isPrimary)
  {
    if (this.organizationList == null)
      this.organizationList = new ArrayList<OrganizationData>();
    OrganizationData org = new OrganizationData();
    org.type = type;
    org.companyName = companyName;
    org.positionName = positionName;
    org.isPrimary = isPrimary;
    this.organizationList.add(org);
  }

  /**
   * Keeps the node's name and value, not the node: callers fill one PropertyNode again for every
   * row they read.
   */
  public void addExtension(PropertyNode node)
  {
    if (this.extensionMap == null)
      this.extensionMap = new LinkedHashMap<String, List<String>>();
    // Values under the same name accumulate. For example, two nodes named X-AIM give one key
    // holding two values in the order they were added.
    List<String> valori = this.extensionMap.get(node.propName);
    if (valori == null)
    {
      valori = new ArrayList<String>();
      this.extensionMap.put(node.propName, valori);
    }
    // The value is stored even when it is null or blank; VCardComposer drops those when writing.
    valori.add(node.propValue);
  }

  public String displayString()
  {
    // A name counts only when it is non-empty. Otherwise the first phone's number is used, then
    // "". For example, no name and one phone "555" gives "555".
    if ((this.name != null) && (this.name.length() > 0))
      return this.name;
    if ((this.phoneList != null) && (this.phoneList.size() > 0))
      return this.phoneList.get(0).data;
    return "";
  }
}

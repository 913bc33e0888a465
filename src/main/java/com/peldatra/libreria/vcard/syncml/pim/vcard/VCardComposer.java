/*
 * Builds the card text in a fixed order in a StringBuilder, and every line goes through riga,
 * which folds it and ends it with CRLF. Values pass through escape except for URL and BDAY, and
 * vuoto decides which fields are left out. Small mappers turn the type codes and extension names
 * into vCard parameters.
 */
package com.peldatra.libreria.vcard.syncml.pim.vcard;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Writes a ContactStruct as the text of one vCard.
 */
public class VCardComposer
{
  /** vCard 3.0 (RFC 2426), the version WriteVcf asks for */
  public static final int VERSION_VCARD30_INT = 2;

  private static final String FINE_RIGA = "\r\n";

  /**
   * Builds the card: name, phones, e-mails, addresses, organization and title, notes, photo and
   * the extensions (BDAY, WEB as URL, NICKNAME, X-... chat handles). Empty and null values are
   * left out, and a null label makes a custom phone a VOICE one.
   *
   * @throws VCardVersionException for a version other than VERSION_VCARD30_INT
   */
  public String createVCard(ContactStruct struct, int vcardversion) throws VCardException
  {
    if (vcardversion != VERSION_VCARD30_INT)
      throw new VCardVersionException("Versione vCard non supportata: " + vcardversion);

    StringBuilder sb = new StringBuilder();
    riga(sb, "BEGIN:VCARD");
    riga(sb, "VERSION:3.0");

    // A null name becomes "", so FN and N are always written, for example as an FN: line with an
    // empty value.
    String nome = (struct.name == null) ? "" : struct.name.trim();
    riga(sb, "FN:" + escape(nome));
    // N has five components (family, given, additional, prefixes, suffixes). Only the first two
    // are filled, hence the trailing ;;;.
    riga(sb, "N:" + escape(struct.surName) + ";" + escape(nomeProprio(nome, struct.surName)) + ";;;");

    if (struct.phoneList != null)
      for (ContactStruct.PhoneData phone : struct.phoneList)
      {
        if (vuoto(phone.data))
          continue;
        riga(sb, "TEL;TYPE=" + tipoTelefono(phone) + (phone.isPrimary ? ",PREF" : "") + ":" + escape(phone.data));
      }

    if (struct.contactmethodList != null)
      for (ContactStruct.ContactMethod cm : struct.contactmethodList)
      {
        if (vuoto(cm.data))
          continue;
        // Kinds other than 1 and 2, such as 3 for chat, are skipped here.
        if (cm.kind == 1)
          riga(sb, "EMAIL;TYPE=" + tipoCasaLavoro(cm.type, "INTERNET") + (cm.isPrimary ? ",PREF" : "") + ":" + escape(cm.data));
        else if (cm.kind == 2)
          // The formatted address goes in the extended-address component, the one the cloud
          // contact screen shows.
          riga(sb, "ADR;TYPE=" + tipoCasaLavoro(cm.type, "POSTAL") + ":;" + escape(cm.data) + ";;;;;");
      }

    if (!vuoto(struct.company))
      riga(sb, "ORG:" + escape(struct.company));
    if (!vuoto(struct.title))
      riga(sb, "TITLE:" + escape(struct.title));

    // notes is read without a null check, so it must not be set to null.
    for (String nota : struct.notes)
      if (!vuoto(nota))
        riga(sb, "NOTE:" + escape(nota));

    if (struct.extensionMap != null)
      for (Map.Entry<String, List<String>> ext : struct.extensionMap.entrySet())
      {
        // Names that map to null, such as ORG or any unknown key, are skipped together with all
        // their values.
        String proprieta = nomeEstensione(ext.getKey());
        if (proprieta == null)
          continue;
        for (String valore : ext.getValue())
        {
          if (vuoto(valore))
            continue;
          // URL and BDAY are not text values, so they are written unescaped.
          boolean testo = !proprieta.equals("URL") && !proprieta.equals("BDAY");
          riga(sb, proprieta + ":" + (testo ? escape(valore) : valore));
        }
      }

    if ((struct.photoBytes != null) && (struct.photoBytes.length > 0))
      riga(sb, "PHOTO;ENCODING=b;TYPE=JPEG:" + Base64.getEncoder().encodeToString(struct.photoBytes));

    riga(sb, "END:VCARD");
    return sb.toString();
  }

  /** Phone.TYPE_*: 1 home, 2 mobile, 3 work, 4 work fax, 5 home fax, 6 pager, 7 other, 0 custom */
  private static String tipoTelefono(ContactStruct.PhoneData phone)
  {
    switch (phone.type)
    {
      case 1:
        return "HOME";
      case 2:
        return "CELL";
      case 3:
        return "WORK";
      case 4:
        return "WORK,FAX";
      case 5:
        return "HOME,FAX";
      case 6:
        return "PAGER";
      case 7:
        return "OTHER";
      case 0:
        // A custom type with a label keeps letters, digits and hyphens and turns every other
        // character into a hyphen, so "My Car" gives My-Car. A blank label falls through to VOICE.
        if (!vuoto(phone.label))
          return phone.label.trim().replaceAll("[^\\p{L}\\p{N}-]", "-");
    }
    // Reached for unknown types and for case 0 without a label, since the switch has no default.
    return "VOICE";
  }

  /** Email and StructuredPostal types: 1 home, 2 work, anything else the given default */
  private static String tipoCasaLavoro(int tipo, String altro)
  {
    if (tipo == 1)
      return "HOME";
    if (tipo == 2)
      return "WORK";
    return altro;
  }

  /** The property for an extension name, or null for names that are not written */
  private static String nomeEstensione(String nome)
  {
    if (nome == null)
      return null;
    if (nome.equals("WEB"))
      return "URL";
    if (nome.equals("BDAY") || nome.equals("NICKNAME") || nome.startsWith("X-"))
      return nome;
    return null;
  }

  /** The display name without the surname, e.g. "Mario Rossi" and "Rossi" give "Mario" */
  private static String nomeProprio(String nome, String cognome)
  {
    if (vuoto(cognome))
      return nome;
    // The surname is removed where it first occurs in the name. When the name does not contain it,
    // the given name is left empty: "Al" with "Bo" gives "".
    int i = nome.indexOf(cognome);
    if (i < 0)
      return "";
    return (nome.substring(0, i) + nome.substring(i + cognome.length())).trim();
  }

  private static boolean vuoto(String s)
  {
    return (s == null) || (s.trim().length() == 0);
  }

  /** Escapes a 3.0 text value: backslash, comma, semicolon and line breaks */
  private static String escape(String s)
  {
    if (s == null)
      return "";
    // Backslash is doubled first; otherwise the backslashes added for commas and semicolons would
    // be doubled again. CRLF is replaced before lone LF and CR, so it becomes one \n, not two.
    return s.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;")
        .replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
  }

  /** Appends one content line, folded at 75 octets without splitting a UTF-8 character */
  private static void riga(StringBuilder sb, String linea)
  {
    int ottetti = 0;
    int i = 0;
    while (i < linea.length())
    {
      int cp = linea.codePointAt(i);
      // UTF-8 length of this code point: 1 for ASCII, 2 or 3 for most letters, and 4 for a
      // character outside the basic plane.
      int n = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
      // Breaks before the character that would pass 75 octets. The continuation line starts with a
      // space that counts as its first octet, so 80 ASCII characters give a line of 75, then a
      // space plus 5.
      if (ottetti + n > 75)
      {
        sb.append(FINE_RIGA).append(' ');
        ottetti = 1;
      }
      sb.appendCodePoint(cp);
      ottetti += n;
      i += Character.charCount(cp);
    }
    sb.append(FINE_RIGA);
  }
}

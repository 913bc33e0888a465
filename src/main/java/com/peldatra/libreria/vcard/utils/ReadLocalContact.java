/*
 * Builds a ContactStruct for one contact by querying the Android contacts provider with the
 * contact id captured from a cursor row at construction. readLight fills only the name fields of
 * the current struct. read starts a fresh struct and runs the per-kind readers in a fixed order:
 * name, emails, photo, organizations, phones, postal addresses, IMs, notes, website, birthday.
 * Each reader queries rows of one kind for that id, copies columns into the struct and closes its
 * cursor; the Activity only supplies the ContentResolver. An unchecked error from any reader, such
 * as a non-numeric IS_PRIMARY, leaves read with letto still false.
 */
package com.peldatra.libreria.vcard.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;

import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.vcard.provider.BaseColumns;
import com.peldatra.libreria.vcard.syncml.pim.PropertyNode;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;
import com.peldatra.libreria.vcard.util.Tags;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Legge un contatto local
 */
public class ReadLocalContact {
    /** Identificativo del contatto */
    private String recordId = "";
    /**	Valori del contatto */
    private ContactStruct contatto = new ContactStruct();
    /**	Indica se il contatto e gia stato letto */
    private boolean letto = false;

    /**
     * Costruttore
     *
     * @param Cursor cur (cursore)
     */
    public ReadLocalContact(Cursor cur) {
        this.contatto = new ContactStruct();

        // The id comes from the cursor's current row, so the cursor must already sit on a contact
        // row. Only the id string is kept, so moving that cursor afterwards does not affect this
        // object.
        this.recordId = cur.getString(cur.getColumnIndex(BaseColumns._ID));
    }

    /**
     * Legge l'intero contatto
     *
     * @param Activity activity (attivita dove è chiamata la funzione)
     * @return ContactStruct
     * @throws Exception
     */
    public ContactStruct read(Activity activity) throws Exception {
        // A fresh struct means whatever readLight filled is discarded, and each read() returns a
        // new object rather than the one an earlier call returned.
        this.contatto = new ContactStruct();

        // Every step adds to the same struct. An exception in one step skips all later kinds and
        // leaves letto false.
        setStructName(activity, this.contatto);
        setContatti(activity, this.contatto);
        setImmagine(activity, this.contatto);
        setOrganizzazioni(activity, this.contatto);
        setTelefoni(activity, this.contatto);
        setIndirizzi(activity, this.contatto);
        setIm(activity, this.contatto);
        setNote(activity, this.contatto);
        setWebSite(activity, this.contatto);
        setBirthday(activity, this.contatto);

        // Reached only when all ten readers returned without throwing; readLight never sets this
        // flag.
        this.letto = true;

        return this.contatto;
    }

    /**
     * True only after a complete read(); after readLight alone it stays false.
     */
    public boolean isLetto() {
        return this.letto;
    }

    /**
     * Legge un contatto con un pochi dettagli
     *
     * @param Activity activity (attivita dove viene chiamato il metodo)
     * @return ContactStruct
     * @throws Exception
     */
    public ContactStruct readLight(Activity activity) throws Exception {
        // Writes into the existing struct instead of replacing it, so calling readLight again
        // repeats the name query and overwrites the same fields.
        setStructName(activity, this.contatto);
        return this.contatto;
    }

    /**
     * Imposta il nome
     *
     * @param Activity activity (attivita dove viene chiamato il metodo)
     * @param ContactStruct contatto ()
     */
    private void setStructName(Activity activity,
                               ContactStruct contatto) {
        // The two placeholders are bound by whereArgs to the contact id and the StructuredName
        // MIME type, so only this contact's name rows come back from the generic Data table.
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";

        String[] whereArgs = new String[]{
                String.valueOf(this.recordId),
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
        };

        // Rows are sorted by given name. Because the loop below overwrites the fields on each row,
        // the last row in that order wins.
        Cursor nameCur = activity.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                where,
                whereArgs,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME
        );

        while (nameCur.moveToNext()) {
            // name is taken from DISPLAY_NAME, not from the given name. surName comes from
            // FAMILY_NAME and phoneticName from the phonetic family name only. With no matching
            // row, these fields keep whatever value the struct already had.
            contatto.name = nameCur.getString(nameCur.getColumnIndex(
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
            contatto.surName = nameCur.getString(nameCur.getColumnIndex(
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
            contatto.phoneticName = nameCur.getString(nameCur.getColumnIndex(
                    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));
        }

        nameCur.close();
    }

    /**
     * Imposta il compleanno
     *
     * @param Activity activity (attivita dove viene chiamato il metodo)
     * @param ContactStruct contatto ()
     */
    public void setBirthday(Activity activity, ContactStruct contatto) {
        ContentResolver cr = activity.getContentResolver();

        // Unlike the id and MIME type, the birthday type is concatenated into the SQL as a number
        // literal rather than bound. Only birthday event rows of this contact are returned, sorted
        // by START_DATE.
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;

        String[] whereArgs = new String[]{
                String.valueOf(this.recordId),
                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
        };

        Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
                where, whereArgs, ContactsContract.CommonDataKinds.Event.START_DATE);

        PropertyNode property = new PropertyNode();


        // A zero-row result skips the loop, so no BDAY extension is added.
        if ((nameCur != null) && (nameCur.getCount() > 0)) {
            while (nameCur.moveToNext()) {
                int i = nameCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE);

                property.propName = Tags.BIRTHDAY;
                // The value is START_DATE's raw string, stored under the BDAY tag without any date
                // parsing.
                property.propValue = nameCur.getString(i);
                contatto.addExtension(property);
            }
        }

        nameCur.close();
    }


    /**
     * Imposta il nick name
     *
     * @param Activity activity (attivita dove viene chiamato il metodo)
     * @param ContactStruct contatto ()
     */
    public void setNickName(Activity activity, ContactStruct contatto) {
        PropertyNode property = new PropertyNode();

        // Same id-plus-MIME-type filter as the name query, here selecting nickname rows. Each
        // nickname row passes its Nickname.NAME value under the NICKNAME tag.
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";

        String[] whereArgs = new String[]{
                String.valueOf(this.recordId),
                ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
        };

        Cursor nameCur = activity.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                where,
                whereArgs,
                null
        );

        while (nameCur.moveToNext()) {
            property.propName = Tags.NICKNAME;
            property.propValue = nameCur.getString(nameCur.getColumnIndex(
                    ContactsContract.CommonDataKinds.Nickname.NAME));

            contatto.addExtension(property);
        }

        nameCur.close();
    }

    /**
     * Imposta l'immagine
     *
     * @param Activity activity (attivita dove viene chiamato il metodo)
     * @param ContactStruct contatto ()
     */
    private void setImmagine(Activity activity, ContactStruct contatto) {
        // Long.parseLong runs before the try, so a non-numeric id throws out of this method
        // instead of being caught below.
        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(this.recordId));

        // The platform returns null when the contact has no photo; in that case photoBytes and
        // photoType are left untouched.
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(), person);

        try {
            if (input != null) {
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                // The stream is copied in 16384-byte chunks until read returns -1. For example, a
                // 40000-byte photo takes reads of 16384, 16384 and 7232 bytes, then -1.
                int bufferSize = 16384;
                byte[] buffer = new byte[bufferSize];

                int len = 0;
                while ((len = input.read(buffer, 0, buffer.length)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }
                byteBuffer.flush();
                // photoBytes is assigned only after the whole stream was read, so a failure
                // mid-copy stores nothing.
                contatto.photoBytes = byteBuffer.toByteArray();
                // The type is always recorded as JPG, whatever the bytes contain.
                contatto.photoType = "JPG";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Imposta i telefoni
     *
     * @param Activity activity (attivita dove viene chiamato il metodo)
     * @param ContactStruct contatto ()
     */
    private void setTelefoni(Activity activity, ContactStruct contatto) {
        // Get all phone numbers.
        Cursor pCur = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
                        " = ?",
                new String[]{this.recordId},
                null);

        // Phone.CONTENT_URI already limits results to phone rows, so filtering by CONTACT_ID alone
        // is enough.
        if ((pCur != null) && (pCur.getCount() > 0)) {
            while (pCur.moveToNext()) {
                // IS_PRIMARY is read as a string and parsed; 1 means primary and 0 does not. A
                // null or non-numeric value throws NumberFormatException out of read().
                boolean pref = (Integer.parseInt(pCur.getString(pCur.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.IS_PRIMARY))) == 1);

                // Passes the type code, the number, the label and the primary flag to the struct.
                contatto.addPhone(
                        pCur.getInt(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.TYPE)),
                        pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER)),
                        pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.LABEL)),
                        pref
                );

            }
        }

        pCur.close();
    }

    /**
     * Imposta gli indirizzi
     *
     * @param Activity activity (attivita dove viene chiamato il metodo)
     * @param ContactStruct contatto ()
     */
    private void setIndirizzi(Activity activity, ContactStruct contatto) {
        // Get all addresses.
        Cursor pCur = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID +
                        " = ?",
                new String[]{this.recordId},
                null);

        // StructuredPostal.CONTENT_URI restricts the rows to postal addresses of this contact.
        if ((pCur != null) && (pCur.getCount() > 0)) {
            while (pCur.moveToNext()) {
                boolean pref = Integer.parseInt(pCur.getString(pCur.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.IS_PRIMARY))) == 1;

                // In ContactsContract the Phone TYPE, NUMBER and LABEL constants name the shared
                // generic columns data2, data1 and data3. StructuredPostal keeps its type,
                // formatted address and label in those same columns, so this passes the address's
                // own values. KIND_POSTAL comes from the older Contacts API and only tags the
                // kind.
                contatto.addContactmethod(Contacts.KIND_POSTAL,
                        pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
                        pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),
                        pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)),
                        pref);

                // Logs the same values just passed, re-reading them from the cursor.
                MyDebugger.print("INDIRIZZO: " + Contacts.KIND_POSTAL + " " + pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) + " " + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + " " + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)) + " " + pref);
            }
        }

        pCur.close();
    }

    /**
     * Imposta l'im
     *
     * @param Activity activity (attivita dove viene chiamato il metodo)
     * @param ContactStruct contatto ()
     */
    private void setIm(Activity activity, ContactStruct contatto) {

        // Get all Ims.
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";

        // The id string is bound as-is; the MIME type restricts rows to IM entries.
        String[] whereArgs = new String[]{
                this.recordId,
                ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
        };

        Cursor pCur = activity.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                where,
                whereArgs,
                null
        );

        if ((pCur != null) && (pCur.getCount() > 0)) {
            while (pCur.moveToNext()) {

                // Logs every column name and value of each IM row.
                for (int i = 0; i < pCur.getColumnCount(); i++) {
                    MyDebugger.print("COL: " + pCur.getColumnName(i) + " " + pCur.getString(i));

                }

                // Phone.IS_PRIMARY is the generic is_primary column of the Data table, so it
                // applies to IM rows too. It follows the same parse rule as for phones.
                boolean pref = Integer.parseInt(pCur.getString(pCur.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.IS_PRIMARY))) == 1;

                // For IMs, the int argument is the PROTOCOL code rather than a TYPE, and Im.DATA
                // holds the handle.
                contatto.addContactmethod(
                        Contacts.KIND_IM,
                        pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL)),
                        pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA)),
                        pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.LABEL)),
                        pref);

                int tipo = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));

                String prot = "";

                // Maps the protocol code to a vCard extension property name, and both MSN and
                // NetMeeting give X-MSN. Any other code, such as custom, Google Talk or QQ, leaves
                // prot at its initial value.
                switch (tipo) {
                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM:
                        prot = "X-AIM";
                        break;
                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
                        prot = "X-MSN";
                        break;
                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO:
                        prot = "X-YAHOO";
                        break;
                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
                        prot = "X-SKYPE-USERNAME";
                        break;
                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ:
                        prot = "X-ICQ";
                        break;
                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER:
                        prot = "X-JABBER";
                        break;


                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING:
                        prot = "X-MSN";
                        break;
                }

                MyDebugger.print("IM: " + Contacts.KIND_IM + " " + pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL)) + " " + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA)) + " " + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.LABEL)) + " " + pref + " " + prot);

                // A new node for each row means each IM also becomes its own extension, in
                // addition to the contact method added above.
                PropertyNode pn = new PropertyNode();
                MyDebugger.print("IM: " + prot);
                pn.propName = prot;
                pn.propValue = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                contatto.addExtension(pn);
            }
        }

        pCur.close();
    }

    /**
     * Imposta i contatti
     *
     * @param Activity activity (attivita dove viene chiamato il metodo)
     * @param ContactStruct contatto ()
     */
    private void setContatti(Activity activity, ContactStruct contatto) {
        // Get all email addresses.
        Cursor pCur = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID +
                        " = ?",
                new String[]{this.recordId},
                null);

        // Email.CONTENT_URI restricts rows to email addresses, so only the CONTACT_ID filter is
        // needed.
        if ((pCur != null) && (pCur.getCount() > 0)) {
            while (pCur.moveToNext()) {
                boolean pref = Integer.parseInt(pCur.getString(pCur.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.IS_PRIMARY))) == 1;

                // Rows with a null or empty address are skipped entirely: they are neither added
                // nor logged.
                String email = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                if ((email != null) && (email.length() > 0)) {
                    // Phone.NUMBER names the same data1 column as Email.DATA, so the value passed
                    // is the address just checked. Phone.TYPE and LABEL likewise read the email's
                    // own type and label.
                    contatto.addContactmethod(Contacts.KIND_EMAIL,
                            pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
                            pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),
                            pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)),
                            pref);

                    MyDebugger.print("EMAIL: " + Contacts.KIND_EMAIL + " " + pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) + " " + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + " " + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)) + " " + pref);
                }
            }
        }

        pCur.close();
    }

    /**
     * Imposta le note
     *
     * @param Activity activity (attivita dove viene chiamato il metodo)
     * @param ContactStruct contatto ()
     */
    private void setNote(Activity activity, ContactStruct contatto) {
        // Get all notes.
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";

        // The MIME type restricts rows to notes of this contact.
        String[] whereArgs = new String[]{
                this.recordId,
                ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
        };

        Cursor pCur = activity.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                where,
                whereArgs,
                null
        );

        if ((pCur != null) && (pCur.getCount() > 0)) {
            while (pCur.moveToNext()) {
                // Each matching row appends one entry, so a contact with two note rows gets two
                // notes, in provider order since no sort is given.
                contatto.notes.add(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)));
            }
        }

        pCur.close();
    }

    /**
     * Imposta le organizzazioni
     *
     * @param Activity activity (attivita dove viene chiamato il metodo)
     * @param ContactStruct contatto ()
     */
    private void setOrganizzazioni(Activity activity,
                                   ContactStruct contatto) {

        // Get all Organizations.
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";

        String[] whereArgs = new String[]{
                this.recordId,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
        };

        Cursor pCur = activity.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                where,
                whereArgs,
                null
        );

        if ((pCur != null) && (pCur.getCount() > 0)) {
            while (pCur.moveToNext()) {
                // Same parse rule as for phones: 1 means primary, and a null or non-numeric value
                // throws.
                boolean pref = Integer.parseInt(pCur.getString(pCur.getColumnIndex(
                        ContactsContract.CommonDataKinds.Organization.IS_PRIMARY))) == 1;

                // Passes the organization type, the company, the job title and the primary flag.
                contatto.addOrganization(
                        pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE)),
                        pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)),
                        pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)),
                        pref);

                MyDebugger.print("ORGANIZZAZIONE " + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)) + " " + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)) + " " + pref);
            }
        }

        // Picks the single title/company pair by walking organizationList in order. A primary
        // entry always overwrites; a non-primary one writes only while title is still null.
        // Example: [A not primary, B primary, C not primary] gives A, then B, and C is ignored, so
        // the result is B. If A had a null positionName, title would stay null and B would still
        // overwrite it.
        if (contatto.organizationList != null) {
            for (int i = 0; i < contatto.organizationList.size(); i++) {
                ContactStruct.OrganizationData od = contatto.organizationList.get(i);
                if ((od.isPrimary) || (contatto.title == null)) {
                    contatto.title = od.positionName;
                    contatto.company = od.companyName;
                }
            }
        }

        // The cursor is closed only after the summary step, which reads the struct and not the
        // cursor.
        pCur.close();
    }

    /**
     * Imposta un sito web
     *
     * @param Activity activity (attivita dove viene chiamato il metodo)
     * @param ContactStruct contatto (struttura del contatto)
     */
    public void setWebSite(Activity activity,
                           ContactStruct contatto) {
        // Get Website.
        PropertyNode property = new PropertyNode();
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";

        // The id and the Website MIME type select this contact's website rows.
        String[] whereArgs = new String[]{
                String.valueOf(this.recordId),
                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
        };

        Cursor nameCur = activity.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                where,
                whereArgs,
                null
        );

        // An empty result skips the loop and adds no WEB extension. Otherwise each row passes its
        // Website.URL value under the WEB tag.
        while (nameCur.moveToNext()) {
            property.propName = Tags.WEB;
            property.propValue = nameCur.getString(nameCur.getColumnIndex(
                    ContactsContract.CommonDataKinds.Website.URL));
            contatto.addExtension(property);
        }

        nameCur.close();
    }
}

package com.peldatra.libreria.vcard.utils;

import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;
import com.peldatra.libreria.vcard.syncml.pim.vcard.VCardComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Scrive una Vcard
 */
public class WriteVcf {
    /** Nome del file dove salvare la Vcard */
    private String file = "";
    /**	Il contatto da salvare in locale come Vcard */
    private ContactStruct contact;

    /**
     * Costruttore
     *
     * @param String file (file dove scrivere la vcard)
     * @param ContactStruct contact (contatto da scrivere nella vcard)
     */
    public WriteVcf(final String file, final ContactStruct contact) {
        this.file = file;
        this.contact = contact;
    }

    /**
     * Scrive la Vcard
     *
     * @return File
     * @throws Exception (in caso di errori)
     */
    public File write() throws Exception {
        // Creates or truncates the file at this path and encodes the text as UTF-8.
        try (final OutputStreamWriter mOutputStreamWriter = new OutputStreamWriter(new FileOutputStream(
                this.file), "UTF-8")) {

            final VCardComposer mVCardComposer = new VCardComposer();
            final String vCardString = mVCardComposer.createVCard(this.contact,
                    VCardComposer.VERSION_VCARD30_INT);
            MyDebugger.print(vCardString);
            // Exceptions from composing or writing reach the caller, after the file is closed.
            mOutputStreamWriter.write(vCardString);
            // A newline follows the card text.
            mOutputStreamWriter.write("\n");
        }

        // Returns a new File for the same path; it holds no content of its own.
        return new File(this.file);
    }
}

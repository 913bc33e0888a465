/*
 * Loads every device contact into a caller-supplied list on a background thread while a
 * Caricamento dialog is shown. onPreExecute creates and shows the dialog and hands it to the
 * listener's onPreCall. doInBackground walks the contacts cursor and reads each row through a
 * ReadLocalContact. onPostExecute fires onPostCall only after a successful scan, then dismisses
 * the dialog. Set the listener before execute, or onPreCall is missed.
 */
package com.peldatra.libreria.vcard.provider;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;
import com.peldatra.libreria.vcard.utils.ReadLocalContact;

import java.util.LinkedList;

public class OttieniContatti
  extends AsyncTask<Void, Void, Boolean>
{
  protected Activity activity;
  protected Caricamento caricamento;
  protected LinkedList<ContactStruct> contatti;
  protected boolean light;
  protected OnCallListener onCallListener;
  protected LinkedList<ReadLocalContact> rlc;

  public OttieniContatti(Activity activity, LinkedList<ContactStruct> contatti, boolean light)
  {
    this.activity = activity;
    this.contatti = contatti;
    this.light = light;
  }

  private Cursor getContacts()
  {
    return this.activity.managedQuery(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
  }

  protected Boolean doInBackground(Void[] params)
  {
    try
    {
      Cursor allContacts = getContacts();

      // No cursor or no first row returns true, which onPostExecute treats like a failure:
      // onPostCall is not called and rlc stays null.
      if ((allContacts == null) || (!allContacts.moveToFirst()))
      {
        MyDebugger.print("ALLCONTACTS = NULL");
        return true;
      }
      this.rlc = new LinkedList<ReadLocalContact>();
      boolean loop = true;
      if (allContacts.getCount() == 0)
        loop = false;
      while ((loop) && (!allContacts.isClosed()))
      {
        ContactStruct contatto;
        ReadLocalContact rc = new ReadLocalContact(allContacts);
        // Light mode fills only the name fields. Either way the row the cursor currently points at
        // is read, before moveToNext advances it.
        if (this.light)
          contatto = rc.readLight(this.activity);
        else
          contatto = new ReadLocalContact(allContacts).read(this.activity);
        loop = allContacts.moveToNext();
        // Nameless entries are dropped. Kept ones go into both lists in step, so the n-th appended
        // to contatti pairs with the n-th appended to rlc.
        if (contatto.name != null)
        {
          this.contatti.add(contatto);
          this.rlc.add(rc);
          MyDebugger.print("CONTATTTO: " + contatto.name);
        }
      }
    }
    catch (Exception e)
    {
      // Any exception ends the scan, keeps what was already appended, and returns true.
      e.printStackTrace();
      return true;
    }
    return false;
  }



  public LinkedList<ReadLocalContact> getReadLocalContactList()
  {
    return this.rlc;
  }

  public OnCallListener getOnCallListener()
  {
    return this.onCallListener;
  }

  public void setOnCallListener(OnCallListener onCallListener)
  {
    this.onCallListener = onCallListener;
  }

  protected void onPostExecute(Boolean result)
  {
    if ((!this.caricamento.isCancellato()) && (!this.activity.isFinishing()) && (!result.booleanValue()) && (this.onCallListener != null))
      this.onCallListener.onPostCall();
    if (!this.activity.isFinishing())
      this.caricamento.dismiss();
  }

  protected void onPreExecute()
  {
    this.caricamento = new Caricamento(this.activity);
    if (!this.activity.isFinishing())
      this.caricamento.show();
    if (this.onCallListener != null)
      this.onCallListener.onPreCall(this.caricamento);
  }
}

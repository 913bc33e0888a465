/*
 * Presents a stack of queued transfer tasks as list rows, each showing the task's title and a
 * download or upload icon. The adapter keeps the stack it is given and reads it on every getCount,
 * getItem and getView call, so each redraw shows what the stack holds at that moment. Rows are
 * recycled by keeping a Holder as the view's tag.
 */
package it.h3g.trecloud.gestorecoda;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatra.libreria.threadpool.SingleThreadPoolAsyncTask;

import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.trasferimento.DownloaderAsyncTask;
import it.h3g.trecloud.trasferimento.UploaderAsyncTask;

import java.util.Stack;

public class AsynkTaskAdapter extends BaseAdapter
{
	/**
	 * Read by position: index 0 is the bottom of the stack, the first element pushed, because
	 * Stack.get follows Vector order.
	 */
	protected Stack<SingleThreadPoolAsyncTask> listaAsync;
	private Activity activity;
	
	
	public AsynkTaskAdapter(Activity activity, Stack<SingleThreadPoolAsyncTask> stack)
	{
		this.activity=activity;
		this.listaAsync = stack;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		Holder holder;
		if (v == null)
		{
			holder = new Holder();
			v = activity.getLayoutInflater().inflate(R.layout.async, null);
			holder.view = v;
			holder.titolo = (TextView) v.findViewById(R.id.async_titolo);
			holder.immagineAlbum = (ImageView) v.findViewById(R.id.async_icona);
			v.setTag(holder);
		}
		else
		{
			holder = (Holder) v.getTag();
		}

		// A task of any other type leaves the title and icon that a recycled row last showed.
		if (listaAsync.get(position) instanceof DownloaderAsyncTask)
		{
			holder.titolo.setText(((DownloaderAsyncTask)listaAsync.get(position)).getTitolo());
			holder.immagineAlbum.setImageResource(R.drawable.download_active);
		}
		else if (listaAsync.get(position) instanceof UploaderAsyncTask)
		{
			holder.titolo.setText(((UploaderAsyncTask)listaAsync.get(position)).getTitolo());
			holder.immagineAlbum.setImageResource(R.drawable.upload_active);
		}
		
		return v;
	}

	@Override
	public int getCount()
	{
		return listaAsync.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listaAsync.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

}

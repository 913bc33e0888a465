/*
 * Screen that lists the transfers queued on the shared SingleThreadPool and lets the user pause or
 * resume them all, or drop one by tapping its row. onCreate first looks up the toggle and sets its
 * icon from the pool's pause flag. Then init wires the list and the pool's task-list listener, and
 * initListener wires the toggle, which needs the view found earlier. The list is refreshed by
 * setting a new adapter after each tap and after each removal the pool reports.
 */
package it.h3g.trecloud.gestorecoda;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.peldatra.libreria.threadpool.OnTaskListChangedListener;
import com.peldatra.libreria.threadpool.SingleThreadPool;

import it.h3g.trecloud.R;

public class GestoreUpDown extends Activity
{
	private ListView lista = null;
	private ImageView playpausa = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gestore_activity);
		
		playpausa = (ImageView)findViewById(R.id.gestore_refresh);
		// The icon shows the action a tap will take: play while paused, pause while running.
		if(SingleThreadPool.getInstance().getPausa())
		{
			playpausa.setImageResource(R.drawable.play2);
		}
		else
		{
			playpausa.setImageResource(R.drawable.pause2);
		}
		
		init();
		initListener();
	}

	private void initListener()
	{
		playpausa.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(SingleThreadPool.getInstance().getPausa())
				{
					SingleThreadPool.getInstance().riprendiTrasferimenti();
					playpausa.setImageResource(R.drawable.pause2);
				}
				else
				{
					SingleThreadPool.getInstance().pausaTrasferimenti();
					playpausa.setImageResource(R.drawable.play2);
				}
			}
		});
	}

	private void init()
	{
		lista = (ListView)findViewById(R.id.gestore_lista);
		lista.setAdapter(new AsynkTaskAdapter(GestoreUpDown.this, SingleThreadPool.getInstance().getAsyncStack()));
		
		lista.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The row position indexes the pool's stack directly, matching the index the
				// adapter used to draw that row.
				SingleThreadPool.getInstance().remove(SingleThreadPool.getInstance().getAsyncStack().get(arg2));
				lista.setAdapter(new AsynkTaskAdapter(GestoreUpDown.this, SingleThreadPool.getInstance().getAsyncStack()));
			}
		});
		
		SingleThreadPool.getInstance().setOnTaskListChanged(new OnTaskListChangedListener()
		{	
			@Override
			public void onTaskRemoved()
			{
				lista.setAdapter(new AsynkTaskAdapter(GestoreUpDown.this, SingleThreadPool.getInstance().getAsyncStack()));
			}
			
			// Additions do not rebuild the list, so a task queued while this screen is open shows
			// only after the next rebuild.
			@Override
			public void onTaskAdded()
			{
				
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// the pool outlives this screen: it must not keep the listener and with it the dead list
		SingleThreadPool.getInstance().setOnTaskListChanged(null);
		super.onDestroy();
	}
}

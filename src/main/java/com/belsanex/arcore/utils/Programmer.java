package com.belsanex.arcore.utils;

import android.os.Handler;

import com.belsanex.arcore.ARCore;

/**
 * Class to create an schedulled thread
 *
 */
public class Programmer implements Runnable
{
	/**
	 * Default milliseconds delay between scheduled processes
	 */
	public static int DEFAULT_DELAY = ARCore.getCore().getConfiguration().getStatusMessageTime();
	
	/* thread handler */
	private Handler mHandler;
	/* runnable to execute */
	private Runnable mRunnable;
	/* owner thread */
	private volatile Thread mThread;
	/* processing */
	private volatile boolean stopped = false;
	/* milliseconds */
	private int mDelay = DEFAULT_DELAY;
	/* milliseconds */
	private int firstDelay = 0;
	
	/**
	 * Constructor
	 * @param h thread handler
	 * @param r code to call
	 */
	public Programmer(Handler h, Runnable r)
	{
		mHandler = h;
		mRunnable = r;
	}

	/**
	 * Constructor
	 * @param h thread handler
	 * @param r code to call
	 */
	public Programmer(Handler h, Runnable r, int delay)
	{
		mHandler = h;
		mRunnable = r;
		// A zero or negative delay keeps DEFAULT_DELAY.
		if (delay > 0)
			mDelay = delay;
	}

	/**
	 * Start programmer
	 */
	public void start()
	{
		// Does nothing while a thread is recorded, so only one loop runs per instance.
		if (mThread == null)
		{
			stopped = false;
			mThread = new Thread(this);
			mThread.start();
		}
	}
	
	/**
	 * Stop programmer
	 */
	public void stop()
	{
		// The loop checks the flag once per cycle, so one more post can follow up to mDelay ms
		// after stop.
		stopped = true;
		mThread = null;
	}

	/* (non-Javadoc)
	* @see java.lang.Runnable#run()
	*/
	@Override
	public void run() 
	{
		try
		{
			// firstDelay is always 0 here, so the first post happens at once.
			Thread.sleep(firstDelay);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		// A loop stopped and started again leaves this thread for the new one.
		while (!stopped && mThread == Thread.currentThread())
		{
			// The runnable runs on the handler's thread. This thread only paces the posts, one
			// every mDelay ms.
			mHandler.post(mRunnable);
			try
			{
				Thread.sleep(mDelay);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		if (mThread == Thread.currentThread())
			mThread = null;
	}
}

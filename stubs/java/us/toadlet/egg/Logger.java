// Stand-in for the toadlet 3D engine: its Logger, which keeps the lines written to it as entries.
package us.toadlet.egg;

import java.util.Vector;

public class Logger
{
	boolean mStoreLogEntry;
	Vector<String> mLogEntries = new Vector<String>();

	/**
	 * Lines added while storing is off are dropped.
	 */
	public void setStoreLogEntry(boolean store)
	{
		mStoreLogEntry = store;
	}

	public void addLogEntry(String text)
	{
		if (mStoreLogEntry)
		{
			mLogEntries.add(text);
		}
	}

	public int getNumLogEntries()
	{
		return mLogEntries.size();
	}

	public String getLogString(int i)
	{
		return mLogEntries.get(i);
	}
}

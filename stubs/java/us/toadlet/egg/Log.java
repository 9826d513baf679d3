// Stand-in for the toadlet 3D engine: its Log, the holder of the one Logger.
package us.toadlet.egg;

public class Log
{
	static Logger mInstance = new Logger();

	public static Logger getInstance()
	{
		return mInstance;
	}
}

// Stand-in for the toadlet 3D engine: its LoggerOutputStream, which turns each written line into a log entry.
package us.toadlet.egg;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class LoggerOutputStream extends OutputStream
{
	Logger mLogger;
	ByteArrayOutputStream mLine = new ByteArrayOutputStream();

	/**
	 * The category and level are accepted as the engine takes them; the stand-in's entries are
	 * the bare lines.
	 */
	public LoggerOutputStream(Logger logger, String category, int level)
	{
		mLogger = logger;
	}

	/**
	 * A line ends at '\n'; a '\r' before it is dropped. Bytes after the last '\n' wait for the
	 * next one.
	 */
	@Override
	public void write(int b)
	{
		if (b == '\n')
		{
			String line = new String(mLine.toByteArray(), StandardCharsets.UTF_8);
			if (line.endsWith("\r"))
			{
				line = line.substring(0, line.length() - 1);
			}
			mLine.reset();
			mLogger.addLogEntry(line);
		}
		else
		{
			mLine.write(b);
		}
	}
}

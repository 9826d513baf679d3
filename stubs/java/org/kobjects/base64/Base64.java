// Stands in for the kobjects Base64 library, which is not served: encoding is handed to java.util.Base64.
package org.kobjects.base64;

public class Base64
{
	public static String encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}

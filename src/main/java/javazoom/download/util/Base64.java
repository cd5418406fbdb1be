package javazoom.download.util;

/**
 * Base64 decoding for the credentials of an HTTP Basic Authorization header.
 *
 *
 */

public class Base64 {

	/**
	 * Decode a Base64 string.
	 * @param encoded
	 * @return decoded bytes, none when the string is not Base64.
	 */
	public static byte[] decode(String encoded)
	{
		try
		{
			return java.util.Base64.getDecoder().decode(encoded);
		}
		catch (IllegalArgumentException iae)
		{
			return new byte[0];
		}
	}
}

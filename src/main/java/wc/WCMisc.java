package wc;

/**
 * A holder for an int that a called method can change, as WCProjectTree's parser needs.
 */
public class WCMisc
{
	public WCInt m_pInt = new WCInt();

	public static class WCInt
	{
		public int m_nData;
	}
}

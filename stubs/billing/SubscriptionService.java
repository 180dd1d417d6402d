// Stands in for the UVC billing/subscription server: answers not subscribed; only a test's own call may set it.
package billing;

public class SubscriptionService
{
	private static volatile boolean subscribed = false;

	/** Whether the user holds the product (e.g. "GOLD1"): false unless a test called subscribeForTest(true) */
	public static boolean isSubscribed(int userCode, String product)
	{
		return subscribed;
	}

	/** Only tests call this */
	public static void subscribeForTest(boolean value)
	{
		subscribed = value;
	}
}

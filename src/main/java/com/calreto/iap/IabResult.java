package com.calreto.iap;

/**
 * Outcome of an in-app billing operation: a response code (0 is success; Play's codes are
 * positive, the helper's own are -1001 and below) and a message.
 */
public class IabResult
{
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	/**
	 * Only 0 counts as success; every other Play or helper code is a failure.
	 */
	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }

	public String toString()
	{
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}

/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.calreto.pool2017;

public final class Manifest 
{
	public final static class permission
	{
		public final static String C2D_MESSAGE = "com.calreto.pool2017.permission.C2D_MESSAGE";
	}
}

package com.calreto.util;

/**
 * Answers of a dialog opened through AMGUtil; each does nothing unless overridden.
 */
public abstract class DialogCallback {
	/**
	 * Called on the UI thread from the dialog's positive button.
	 */
	public void onClickOK() {
	}

	public void onClickNO() {
	}
}

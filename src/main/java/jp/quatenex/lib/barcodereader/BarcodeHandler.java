/*
 * Receives the reader's outcome: the decoded text on success or a failure message.
 */
package jp.quatenex.lib.barcodereader;

public interface BarcodeHandler
{
	void onFail(String msg);
	
	void onSuccess(String msg);
}

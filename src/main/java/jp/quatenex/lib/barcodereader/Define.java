/*
 * Message codes shared by BarcodeReaderHandler and the decode thread, each distinct, 100 through
 * 106.
 */
package jp.quatenex.lib.barcodereader;

public class Define
{
	static final int DECODE                = 100;
	static final int QUIT                  = 101;
	static final int DECODE_SUCCEEDED      = 102;
	static final int DECODE_FAILED		   = 103;
	static final int RESTART_PREVIEW       = 104;
	static final int RETURN_SCAN_RESULT    = 105;
	static final int LAUNCH_PRODUCT_QUERY  = 106;
}

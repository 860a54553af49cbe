/*
 * Lets a receiver ask its owner to stop one file-and-task transfer.
 */
package com.evvato.filetransfer.consts;

public interface TransferCanceller {

	public void stopTransfer(String fileMsg, String taskMsg);
}

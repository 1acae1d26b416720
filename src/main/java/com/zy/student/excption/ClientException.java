/*
 * Unchecked exception built from either a message or a wrapped cause.
 */
package com.zy.student.excption;

public class ClientException extends RuntimeException {

	public ClientException(String detailMessage) {
		super(detailMessage);
	}

	public ClientException(Throwable throwable) {
		super(throwable);
	}
}

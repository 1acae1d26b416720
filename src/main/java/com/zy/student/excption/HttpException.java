/*
 * Unchecked exception; both constructors call only the no-argument superclass constructor.
 */
package com.zy.student.excption;

public class HttpException extends RuntimeException {

	public HttpException(String detailMessage) {
	}

	public HttpException(Throwable throwable) {
	}
}

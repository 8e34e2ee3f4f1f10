// Stand-in for a Firebase realtime database error. The in-memory database never cancels a read.
package com.google.firebase.database;

public class DatabaseError {
	private final String mMessage;

	public DatabaseError(String message) {
		mMessage = message;
	}

	public Exception toException() {
		return new Exception(mMessage);
	}
}

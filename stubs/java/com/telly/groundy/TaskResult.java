/*
 * Stand-in for the Groundy 1.x task library (see Groundy): a task's outcome and its values.
 */
package com.telly.groundy;

import android.os.Bundle;

import java.io.Serializable;

public class TaskResult {

	private final boolean mSuccess;
	private final Bundle mResults = new Bundle();

	TaskResult(boolean success) {
		mSuccess = success;
	}

	public TaskResult add(String key, Serializable value) {
		mResults.putSerializable(key, value);
		return this;
	}

	boolean isSuccess() {
		return mSuccess;
	}

	Bundle getResults() {
		return mResults;
	}
}

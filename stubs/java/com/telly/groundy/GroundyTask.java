/*
 * Stand-in for the Groundy 1.x task library (see Groundy): the base of a background task.
 */
package com.telly.groundy;

import android.os.Bundle;

public abstract class GroundyTask {

	private Bundle mArgs;

	void setArgs(Bundle args) {
		mArgs = args;
	}

	protected Bundle getArgs() {
		return mArgs;
	}

	protected abstract TaskResult doInBackground();

	protected TaskResult succeeded() {
		return new TaskResult(true);
	}

	protected TaskResult failed() {
		return new TaskResult(false);
	}
}

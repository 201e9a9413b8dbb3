/*
 * Stand-in for the Groundy 1.x task library, which no registry serves at that version. Only the
 * calls that the app makes are here: a task runs off the main thread, one after the other, and
 * the callback's @OnSuccess or @OnFailure methods for that task class are then called on the main
 * thread with their @Param values taken from the task's result.
 */
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Groundy {

	private static final Executor QUEUE = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "Groundy");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Class<? extends GroundyTask> mTaskClass;
	private Object[] mCallbacks = new Object[0];
	private Bundle mArgs = new Bundle();

	private Groundy(Class<? extends GroundyTask> taskClass) {
		mTaskClass = taskClass;
	}

	public static Groundy create(Class<? extends GroundyTask> taskClass) {
		return new Groundy(taskClass);
	}

	public Groundy callback(Object... callbacks) {
		mCallbacks = callbacks;
		return this;
	}

	public Groundy args(Bundle args) {
		mArgs = args;
		return this;
	}

	public void queueUsing(Context context) {
		final Handler mainThread = new Handler(Looper.getMainLooper());
		QUEUE.execute(new Runnable() {
			@Override
			public void run() {
				TaskResult result;
				try {
					GroundyTask task = mTaskClass.newInstance();
					task.setArgs(mArgs);
					result = task.doInBackground();
				} catch (Exception e) {
					result = new TaskResult(false);
				}
				final TaskResult taskResult = result;
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						deliver(taskResult);
					}
				});
			}
		});
	}

	private void deliver(TaskResult result) {
		for (Object callback : mCallbacks) {
			for (Method method : callback.getClass().getMethods()) {
				List<Class<? extends GroundyTask>> tasks = result.isSuccess()
						? (method.isAnnotationPresent(OnSuccess.class) ? Arrays.asList(method.getAnnotation(OnSuccess.class).value()) : null)
						: (method.isAnnotationPresent(OnFailure.class) ? Arrays.asList(method.getAnnotation(OnFailure.class).value()) : null);
				if (tasks != null && tasks.contains(mTaskClass)) {
					invoke(callback, method, result.getResults());
				}
			}
		}
	}

	private static void invoke(Object callback, Method method, Bundle results) {
		Annotation[][] annotations = method.getParameterAnnotations();
		Object[] values = new Object[annotations.length];
		for (int i = 0; i < annotations.length; i++) {
			for (Annotation annotation : annotations[i]) {
				if (annotation instanceof Param) {
					values[i] = results.get(((Param) annotation).value());
				}
			}
		}
		try {
			method.setAccessible(true);
			method.invoke(callback, values);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

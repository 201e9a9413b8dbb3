package de.ixdenex.bestellapp.logging;

import android.util.Log;

/**
 * Static logging facade. Each level has three forms: a throwable alone, a format string with
 * arguments, or both.
 */
public class L {

	public static void v(Throwable paramThrowable) { log(Log.VERBOSE, paramThrowable, null); }
	public static void v(Object paramObject, Object... paramVarArgs) { log(Log.VERBOSE, null, paramObject, paramVarArgs); }
	public static void v(Throwable paramThrowable, Object paramObject, Object... paramVarArgs) { log(Log.VERBOSE, paramThrowable, paramObject, paramVarArgs); }

	public static void d(Throwable paramThrowable) { log(Log.DEBUG, paramThrowable, null); }
	public static void d(Object paramObject, Object... paramVarArgs) { log(Log.DEBUG, null, paramObject, paramVarArgs); }
	public static void d(Throwable paramThrowable, Object paramObject, Object... paramVarArgs) { log(Log.DEBUG, paramThrowable, paramObject, paramVarArgs); }

	public static void i(Throwable paramThrowable) { log(Log.INFO, paramThrowable, null); }
	public static void i(Object paramObject, Object... paramVarArgs) { log(Log.INFO, null, paramObject, paramVarArgs); }
	public static void i(Throwable paramThrowable, Object paramObject, Object... paramVarArgs) { log(Log.INFO, paramThrowable, paramObject, paramVarArgs); }

	public static void w(Throwable paramThrowable) { log(Log.WARN, paramThrowable, null); }
	public static void w(Object paramObject, Object... paramVarArgs) { log(Log.WARN, null, paramObject, paramVarArgs); }
	public static void w(Throwable paramThrowable, Object paramObject, Object... paramVarArgs) { log(Log.WARN, paramThrowable, paramObject, paramVarArgs); }

	public static void e(Throwable paramThrowable) { log(Log.ERROR, paramThrowable, null); }
	public static void e(Object paramObject, Object... paramVarArgs) { log(Log.ERROR, null, paramObject, paramVarArgs); }
	public static void e(Throwable paramThrowable, Object paramObject, Object... paramVarArgs) { log(Log.ERROR, paramThrowable, paramObject, paramVarArgs); }

	/**
	 * Only ERROR calls reach Logcat; all other levels are dropped here. When arguments are passed,
	 * the message object must be a String, because it is cast and used as a format pattern.
	 */
	private static void log(int pType, Throwable throwable, Object string, Object... vars) {
		// Only errors are written to the log
		if (pType == Log.ERROR) {
			// Index 4 is the code that called L.x(), behind the VM frame, Thread.getStackTrace,
			// log and the level method. Adding another wrapper between caller and log shifts this
			// and tags the wrong frame.
			StackTraceElement callerStackTraceElement = Thread.currentThread().getStackTrace()[4];
			String methodClass = callerStackTraceElement.getClassName();
			String classNameShort = methodClass.substring(methodClass.lastIndexOf(".") + 1);
			int lineNumber = callerStackTraceElement.getLineNumber();
			String methodName = callerStackTraceElement.getMethodName();
			String tag = classNameShort + ":" + lineNumber;
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append(methodName + "(): ");
			if (string != null) {
			    // Through the public overloads vars is an empty array, not null, so any text goes
			    // through String.format and a literal % must be written as %%.
			    if (vars == null)
			        messageBuilder.append(string.toString());
			    else
			        messageBuilder.append(String.format((String) string, vars));
			}
			// Since only ERROR passes the check above, only the ERROR case can run.
			switch (pType) {
			case android.util.Log.VERBOSE:
			    if (throwable != null)
			        Log.v(tag, messageBuilder.toString(), throwable);
			    else
			        Log.v(tag, messageBuilder.toString());
				break;
			case android.util.Log.DEBUG:
                if (throwable != null)
                    Log.d(tag, messageBuilder.toString(), throwable);
                else
                    Log.d(tag, messageBuilder.toString());
				break;
			case android.util.Log.INFO:
                if (throwable != null)
                    Log.i(tag, messageBuilder.toString(), throwable);
                else
                    Log.i(tag, messageBuilder.toString());
				break;
			case android.util.Log.WARN:
                if (throwable != null)
                    Log.w(tag, messageBuilder.toString(), throwable);
                else
                    Log.w(tag, messageBuilder.toString());
				break;
			case android.util.Log.ERROR:
                if (throwable != null)
                    Log.e(tag, messageBuilder.toString(), throwable);
                else
                    Log.e(tag, messageBuilder.toString());
				break;
			}
		}
	}
}

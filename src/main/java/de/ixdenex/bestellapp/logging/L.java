/*
 * Static logging facade whose v, d, i, w and e overloads all pass into one private log method
 * along with an Android Log level. The log method writes only ERROR-level entries, and other
 * levels return without output. For an error it reads the caller's stack frame to build a tag from
 * the short class name and line number. It then puts the calling method's name before the message,
 * formats the message with its arguments, and hands the text and any throwable to
 * android.util.Log.
 */
package de.ixdenex.bestellapp.logging;

import android.util.Log;

public class L {

	public static void v(Throwable throwable) { log(Log.VERBOSE, throwable, null); }
	public static void v(Object message, Object... args) { log(Log.VERBOSE, null, message, args); }
	public static void v(Throwable throwable, Object message, Object... args) { log(Log.VERBOSE, throwable, message, args); }

	public static void d(Throwable throwable) { log(Log.DEBUG, throwable, null); }
	public static void d(Object message, Object... args) { log(Log.DEBUG, null, message, args); }
	public static void d(Throwable throwable, Object message, Object... args) { log(Log.DEBUG, throwable, message, args); }

	public static void i(Throwable throwable) { log(Log.INFO, throwable, null); }
	public static void i(Object message, Object... args) { log(Log.INFO, null, message, args); }
	public static void i(Throwable throwable, Object message, Object... args) { log(Log.INFO, throwable, message, args); }

	public static void w(Throwable throwable) { log(Log.WARN, throwable, null); }
	public static void w(Object message, Object... args) { log(Log.WARN, null, message, args); }
	public static void w(Throwable throwable, Object message, Object... args) { log(Log.WARN, throwable, message, args); }

	public static void e(Throwable throwable) { log(Log.ERROR, throwable, null); }
	public static void e(Object message, Object... args) { log(Log.ERROR, null, message, args); }
	public static void e(Throwable throwable, Object message, Object... args) { log(Log.ERROR, throwable, message, args); }

	private static void log(int level, Throwable throwable, Object message, Object... args) {
		// Only errors are written to the log
		if (level == Log.ERROR) {
			// Index 4 is taken as the frame that called the public overload, because the frames
			// before it are the stack walk itself, log and the overload; routing calls through any
			// extra wrapper would make the tag name the wrapper instead.
			StackTraceElement callerStackTraceElement = Thread.currentThread().getStackTrace()[4];
			String methodClass = callerStackTraceElement.getClassName();
			String classNameShort = methodClass.substring(methodClass.lastIndexOf(".") + 1);
			int lineNumber = callerStackTraceElement.getLineNumber();
			String methodName = callerStackTraceElement.getMethodName();
			String tag = classNameShort + ":" + lineNumber;
			StringBuilder messageBuilder = new StringBuilder();
			// The method name leads every message, so L.e("x") inside load() logs "load(): x", and
			// with no message only "load(): " is written.
			messageBuilder.append(methodName + "(): ");
			if (message != null) {
			    // Through the public overloads args is an empty array, not null, so any text goes
			    // through String.format and a literal % must be written as %%.
			    if (args == null)
			        messageBuilder.append(message.toString());
			    else
			        messageBuilder.append(String.format((String) message, args));
			}
			// The level picks the matching Log call, and a non-null throwable is passed along so
			// its stack trace is printed after the message.
			switch (level) {
			case Log.VERBOSE:
			    if (throwable != null)
			        Log.v(tag, messageBuilder.toString(), throwable);
			    else
			        Log.v(tag, messageBuilder.toString());
				break;
			case Log.DEBUG:
                if (throwable != null)
                    Log.d(tag, messageBuilder.toString(), throwable);
                else
                    Log.d(tag, messageBuilder.toString());
				break;
			case Log.INFO:
                if (throwable != null)
                    Log.i(tag, messageBuilder.toString(), throwable);
                else
                    Log.i(tag, messageBuilder.toString());
				break;
			case Log.WARN:
                if (throwable != null)
                    Log.w(tag, messageBuilder.toString(), throwable);
                else
                    Log.w(tag, messageBuilder.toString());
				break;
			case Log.ERROR:
                if (throwable != null)
                    Log.e(tag, messageBuilder.toString(), throwable);
                else
                    Log.e(tag, messageBuilder.toString());
				break;
			}
		}
	}
}

/*
 * Stand-in for the Groundy 1.x task library (see Groundy): marks a callback method that runs when
 * one of the given tasks succeeded.
 */
package com.telly.groundy.annotations;

import com.telly.groundy.GroundyTask;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnSuccess {
	Class<? extends GroundyTask>[] value();
}

package com.talredex.Mirivex.BGService.Tasks;

import android.content.Context;

/**
 * A unit of background work, identified by id and run by priority
 */
public abstract class BGServiceTask {

	public abstract int getID();

	public abstract int getPriority();

	/**
	 * Does the task's work in the Context the caller supplies.
	 */
	public abstract void execute(Context context);
}

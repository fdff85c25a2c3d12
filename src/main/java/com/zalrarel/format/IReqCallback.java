/*
 * Callback with a single method, onAction, that takes no arguments and returns nothing.
 */
package com.zalrarel.format;

public interface IReqCallback
{
	void onAction();
}

/*
 * Mutable network connection flag that starts out set to connected.
 */
package com.lordeno.eshore.goldeyes.model;

/**
 * 网络状况标识
 */
public class ModelFlag {
	public boolean isConnect = true;
}

/*
 * Base for serializable host records: it stamps the wall-clock creation time in milliseconds when
 * built and keeps a type label, which each subclass shown passes as its own simple class name.
 */
package com.melrelio.pocketnet.entities.host;

import java.io.Serializable;

public class HostEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private final long createTime;
	private final String subclassType;
	
	public HostEntity(final String subclassType)
	{
		this.createTime = System.currentTimeMillis();
		this.subclassType = subclassType;
	}
	
	public long getCreateTime() { return this.createTime; }
	public String getType() { return this.subclassType; }
}

/*
 * A serializable record for one row of the domo list: a display name, an update time, a numeric
 * state and a row type. Both the type and state constants are consulted by the adapter and the
 * sort order.
 */
package it.melvenix.android.nicehs3;

import java.io.Serializable;

public class DomoListViewItem implements Serializable 
{	
	/**
	 * Changing this value makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -6674943695778451346L;
	
	public static final byte TYPE_NORMAL = 0;
	public static final byte TYPE_SECTION = 1;
	public static final byte TYPE_ADD_NEW = 2;
	
	public static final byte STATE_UNKNOWN = 0;
	public static final byte STATE_UPDATING = 1;
	public static final byte STATE_ON = 2;
	public static final byte STATE_OFF = 3;

	private String name = "";
	private long updatedTimestamp = 0;
	/**
	 * Holds one of the STATE_ constants; the default of 0 is STATE_UNKNOWN.
	 */
	private int state = 0;
	private byte type = DomoListViewItem.TYPE_NORMAL;
		
	public String getName() 
	{
		return name;
	}
	public void setName(String name) 
	{
		this.name  = name;
	}
		
	public long getUpdatedTimestamp() 
	{
		return updatedTimestamp;
	}	
	public void setUpdatedTimestamp(long timestamp) 
	{
		this.updatedTimestamp  = timestamp;
	}

	
	public void setState(int state) {
		this.state = state;
	}
	
	public int getState() {
		return state;
	}
	
	public byte getType() {
		return type;
	}
	
	public void setType(byte type) {
		this.type = type;
	}
	
}

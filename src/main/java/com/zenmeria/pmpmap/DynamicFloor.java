/*
 * Holds one floor's id, name and a changeable default flag; DynamicFloorData.setDefaultFloor
 * matches on the id to set that flag.
 */
package com.zenmeria.pmpmap;

public class DynamicFloor {
	DynamicFloor() {
		
	}
	DynamicFloor(int id, String name, boolean isDefault) {
		myName = name;
		myId = id;
		myIsDefault = isDefault;
	}
	String getName() {
	    return myName;
	}
	public int getId() {
		
	    return myId;
	}
	public void setDefault(boolean isDefault) {
		myIsDefault = isDefault;
	}
	public boolean isDefault() {
		return myIsDefault;
	}
	
	String myName;
	int myId;
	boolean myIsDefault;
}

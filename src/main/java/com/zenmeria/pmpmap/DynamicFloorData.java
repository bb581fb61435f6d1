/*
 * Groups an area's localized names and its floors under one id. The int constructor creates both
 * lists, while the no-argument constructor leaves them null, so addAreaName, addFloorData and
 * setDefaultFloor need the int constructor first.
 */
package com.zenmeria.pmpmap;

import com.fensara.mapsdk.cms.model.Name;

import java.util.ArrayList;

public class DynamicFloorData {
	
	DynamicFloorData() {
		
	}
	
	DynamicFloorData(int myId) {
		this.myId = myId;
		myAreaNameArrayList = new ArrayList<Name>();
		myFloorVector = new ArrayList<DynamicFloor>();
	}
	
	public void addAreaName(int languageId, String content) {
		Name name = new Name();
		name.setLanguageId(languageId);
		name.setContent(content);
        myAreaNameArrayList.add(name);
	}

    
    public void addFloorData(int myId, String myName, boolean isDefault) {
        DynamicFloor temp = new DynamicFloor(myId, myName, isDefault);
        myFloorVector.add(temp);
    }

    public ArrayList<Name> getAreaName() {

        return myAreaNameArrayList;
    };

    public ArrayList<DynamicFloor> getFloorVector() {

        return myFloorVector;
    };
    
    public int getId() {

        return myId;
    }

	ArrayList<Name> myAreaNameArrayList;
	ArrayList<DynamicFloor> myFloorVector;
	int myId;

	/**
	 * Sets the default flag on every floor whose id equals floorId and clears it on the rest, so
	 * duplicate ids all become default and an unmatched id leaves none.
	 */
	void setDefaultFloor(int floorId) {
		for(int counter = 0; counter < myFloorVector.size(); counter++) {
			if(myFloorVector.get(counter).getId() == floorId)
				myFloorVector.get(counter).setDefault(true);
			else
				myFloorVector.get(counter).setDefault(false);
		}
	}
}

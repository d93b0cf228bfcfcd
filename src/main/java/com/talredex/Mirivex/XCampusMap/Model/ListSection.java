/*
 * Holds one section label string and is typed as a ListItem so it can sit in the same list as
 * other item types.
 */
package com.talredex.Mirivex.XCampusMap.Model;

import com.mirivex.groupchat.mvp.data.ListItem;

public class ListSection implements ListItem{

	String sectionChar;

	//constructor
	public ListSection(String sectionChar){
		this.sectionChar = sectionChar;
	}

	public String getSectionChar(){
		return this.sectionChar;
	}

	public void setSectionChar(String currentChar){
		this.sectionChar = currentChar;
	}
}

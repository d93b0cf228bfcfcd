/*
 * Maps a top-navigation sub-module to the sports screen it opens. pickActivity compares the
 * sub-module's code identifier with the four constants, which are the same strings Athletics
 * assigns when it builds these entries. It returns an intent that carries the sub-module list,
 * category name and sport ID under the same extra keys Athletics uses. An unrecognised code yields
 * null, so callers must check the result before starting it.
 */
package com.talredex.Mirivex.XAthletics;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsImageGrid;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsNews;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsRoster;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsSchedule;

import java.util.ArrayList;

public class AthleticsTopNavActivitiyPicker 
{
	
	public static final String NEWS = "athletics_news";
	public static final String SCHEDULE = "athletics_schedule";
	public static final String ROSTER = "athletics_roster";
	public static final String PHOTOS = "athletics_photos";
	
	public static Intent pickActivity(Activity currentActivity, 
			SubModuleData.SubModule requestedNavigation, 
			ArrayList<SubModuleData.SubModule> drillDownsubMoudleList,
			String categoryName,
			String sportID)
	{
		Intent activityIntent = null;
		
		String activityCode = requestedNavigation.getCodeIdentifier();
		
		
		if(activityCode.equals(NEWS))
			activityIntent = new Intent(currentActivity, SportsNews.class);
		else if(activityCode.equals(SCHEDULE))
			activityIntent = new Intent(currentActivity, SportsSchedule.class);
		else if(activityCode.equals(ROSTER))
			activityIntent = new Intent(currentActivity, SportsRoster.class);
		else if(activityCode.equals(PHOTOS))
			activityIntent = new Intent(currentActivity, SportsImageGrid.class);
		
		Log.d("TAG", "" +drillDownsubMoudleList.size());
		Log.d("TAG", "" +requestedNavigation.getSubModuleID());
		
		// Extras are added only when a code matched; otherwise null is returned.
		if(activityIntent != null)
		{
			activityIntent.putParcelableArrayListExtra("topNavModules", drillDownsubMoudleList);
			activityIntent.putExtra("GameName", categoryName);
			activityIntent.putExtra("SportID", sportID);
		}
		
		return activityIntent;
	}
}

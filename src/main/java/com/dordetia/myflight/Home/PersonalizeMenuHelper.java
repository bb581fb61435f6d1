/*
 * Collects or counts the menu entries whose isOn flag is set, skipping null entries, either from a
 * given list or from the menu stored in SharedPreferences.
 */
package com.dordetia.myflight.Home;

import android.content.Context;

import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.CustomizeMenuObject;

import java.util.ArrayList;

public class PersonalizeMenuHelper {
    public static ArrayList<CustomizeMenuObject> getEnabledList(ArrayList<CustomizeMenuObject> ls){

        ArrayList<CustomizeMenuObject> enabledMyHomeIconList = new ArrayList<>();

        for (int i=0; i< ls.size(); i++){
            // Checked on every pass but independent of i, so when CURRENTMENU_MAX_COUNT is 1 or
            // less the loop ends before adding anything and the result is empty.
            if(1 >= CoreData.CURRENTMENU_MAX_COUNT)
                break;
            if(ls.get(i) != null && ls.get(i).isOn){
                enabledMyHomeIconList.add(ls.get(i));
            }
        }

        return enabledMyHomeIconList;
    }

    public static int getNumberOfOnItem(Context context){
        ArrayList<CustomizeMenuObject> allList = SharedPreferencesUtils.getCustomizeMenuListNew(context);

        int count = 0;
        for (int i=0; i< allList.size(); i++){
            // Same rule here: a maximum of 1 or less yields a count of 0.
            if(1 >= CoreData.CURRENTMENU_MAX_COUNT)
                break;
            if(allList.get(i) != null && allList.get(i).isOn){
                count++;
            }
        }

        return count;
    }
}

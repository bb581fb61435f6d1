package com.dordetia.myflight.ShopDine;

import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MapIndex {

  /**
   * Always yields the 26 keys A to Z mapped to 0 to 25 in insertion order, e.g. "A"->0 and
   * "Z"->25. "#" never appears because every entry is a letter.
   */
  public HashMap<String, Integer> setDefaultIndexes() {
    HashMap<String, Integer> mapIndex = null;
    ArrayList<String> indexStringList = null;
    // add all the letters to the list
    indexStringList = new ArrayList<String>();
    for (int i = 0; i < 26; i++) {
      indexStringList.add(Character.toString((char) (65 + i)));
    }
    // add all the startLetters to the HashMap
    mapIndex = new LinkedHashMap<String, Integer>();

    for (int i = 0; i < indexStringList.size(); i++) {
      String strName = indexStringList.get(i);
      if (StringUtils.isBlank(strName))
        strName = "";
      else
        strName = strName.substring(0, 1);

      strName = strName.toUpperCase();
      if (!mapIndex.containsKey(strName)) {
        if (strName.matches(".*[A-Z].*")) {
          mapIndex.put(strName, i);
        } else {
          mapIndex.put("#", i);
        }
      }
    }
    return mapIndex;
  }

  /**
   * Maps each uppercased initial to the index of the first brand that starts with it. A null info
   * gives an empty map.
   */
  public HashMap<String, Integer> setBrandsIndex(ArrayList<BrandsObject.Brands> info) {
    ArrayList<String> indexStringList = null;
    HashMap<String, Integer> mapIndex = new LinkedHashMap<>();

    if (info != null) {
      // add all the brand names to the list
      indexStringList = new ArrayList<String>();
      for (int i = 0; i < info.size(); i++) {
        indexStringList.add(info.get(i).name);
      }

      // add all the startLetters to the HashMap
      mapIndex = new LinkedHashMap<String, Integer>();

      for (int i = 0; i < indexStringList.size(); i++) {
        String strName = indexStringList.get(i);
        // A blank name becomes "", which fails the letter test and is filed under "#".
        if (StringUtils.isBlank(strName))
          strName = "";
        else
          strName = strName.substring(0, 1);
        strName = strName.toUpperCase();
        // The check is on the initial itself. A non-letter initial is filed under "#" only while
        // "#" is unset, so "#" keeps the index of the first such brand.
        if (!mapIndex.containsKey(strName)) {
          if (strName.matches(".*[A-Z].*")) {
            mapIndex.put(strName, i);
          } else if (!mapIndex.containsKey("#")) {
            mapIndex.put("#", i);
          }
        }
      }

      // letters without any brand map to -1
      if (!mapIndex.containsKey(Character.toString((char) (35)))) {
        mapIndex.put(Character.toString((char) (35)), -1);
      }

      // The missing keys are appended after the found ones, so the map's iteration order is not
      // alphabetical.
      for (int i = 0; i < 26; i++) {
        if (!mapIndex.containsKey(Character.toString((char) (65 + i)))) {
          mapIndex.put(Character.toString((char) (65 + i)), -1);
        }
      }
    }
    return mapIndex;
  }
}

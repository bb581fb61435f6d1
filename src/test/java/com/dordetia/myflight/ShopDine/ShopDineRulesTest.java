/*
 * Checks, without the UI, three things: the order in which BrandsCompareHelper.brandSort puts
 * brands, the letter index that MapIndex builds from the sorted list, and the area labels that
 * ShopDineIntegrationAdapter makes in English and Traditional Chinese. `brands` makes bare brand
 * objects from names, and `names` reads the names back so that whole lists can be compared.
 */
package com.dordetia.myflight.ShopDine;

import com.dordetia.myflight.ShopDine.Integration.ShopDineIntegrationAdapter;
import com.dordetia.myflight.Utils.BrandsCompareHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules the brand lists rest on: their order, their A-Z index and their area labels. */
@RunWith(RobolectricTestRunner.class)
public class ShopDineRulesTest {

    /**
     * Each brand has only a name and the letterType that getNameType gives for that name.
     */
    static ArrayList<BrandsObject.Brands> brands(String... names) {
        ArrayList<BrandsObject.Brands> list = new ArrayList<>();
        for (String name : names) {
            BrandsObject.Brands b = new BrandsObject.Brands();
            b.name = name;
            b.letterType = BrandsCompareHelper.getNameType(name);
            list.add(b);
        }
        return list;
    }

    static List<String> names(List<BrandsObject.Brands> list) {
        List<String> names = new ArrayList<>();
        for (BrandsObject.Brands b : list) {
            names.add(b.name);
        }
        return names;
    }

    @Test
    public void brandsSortSymbolsThenDigitsThenChineseThenLettersAndTheIndexLeadsToEachLetter() {
        ArrayList<BrandsObject.Brands> sorted = BrandsCompareHelper.brandSort(brands("apple", "#a", "9b", "海港", "Banana", "10x", "avenue"));
        // Digits are compared as text, so "10x" comes before "9b". Letters ignore case, so "apple"
        // and "avenue" come before "Banana"; a case-sensitive order would have put the capital B
        // first.
        assertEquals(Arrays.asList("#a", "10x", "9b", "海港", "apple", "avenue", "Banana"), names(sorted));

        // The index holds "#" and the 26 letters, 27 keys in all. A letter points to its first
        // brand, for example A to 4 ("apple"), and a letter with no brand points to -1.
        HashMap<String, Integer> index = new MapIndex().setBrandsIndex(sorted);
        assertEquals(Integer.valueOf(0), index.get("#"));
        assertEquals(Integer.valueOf(4), index.get("A"));
        assertEquals(Integer.valueOf(6), index.get("B"));
        assertEquals(Integer.valueOf(-1), index.get("C"));
        assertEquals(27, index.size());
    }

    @Test
    public void aBrandInBothTerminalsIsLabelledOnceInTheAppsLanguage() {
        ArrayList<BrandsObject.Areas> areas = new ArrayList<>();
        for (String name : new String[]{"Terminal 1", "Terminal 2", "Midfield Concourse"}) {
            BrandsObject.Areas a = new BrandsObject.Areas();
            // The ids come out as 1, 2 and 3, in the order of the names.
            a.id = areas.size() + 1;
            a.name = name;
            areas.add(a);
        }
        // The adapter is made with no brands and with "en", only so that its area labelling can be
        // called.
        ShopDineIntegrationAdapter adapter = new ShopDineIntegrationAdapter(RuntimeEnvironment.getApplication(), brands(), areas, "en", new HashMap<>(), "Shop");
        // The duplicate id 2 is ignored, and Terminals 1 and 2 together become one combined label.
        assertEquals("Terminal 1 & 2", adapter.getAreaString(new ArrayList<>(Arrays.asList(1, 2, 2))));
        assertEquals("Terminal 2", adapter.getAreaString(new ArrayList<>(Arrays.asList(2))));
        // Other combinations are joined by a comma with no space.
        assertEquals("Terminal 1,Midfield Concourse", adapter.getAreaString(new ArrayList<>(Arrays.asList(1, 3))));

        SharedPreferencesUtils.setCurrentLanguage(RuntimeEnvironment.getApplication(), "zh_HK");
        assertEquals("tc", LocaleManger.getCurrentLanguage(RuntimeEnvironment.getApplication(), 0));
        // The same adapter, made with "en", now answers in Chinese, so it follows the app's
        // current language when it is called.
        assertEquals("一號及二號客運大樓", adapter.getAreaString(new ArrayList<>(Arrays.asList(1, 2))));
    }
}

package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.zenmeria.pmpmapsdk.R;

/**
 * MapActivity, pure host of PMPMapFragment.
 * 
 * @see PMPMapFragment
 */
public class PMPMapActivityV2 extends AppCompatActivity {

    /** recursively pops the top fragment of visible child fragment managers first */
    public static boolean popTopFragment(FragmentManager fragmentManager) {
        // Visible child managers are searched depth first, so the innermost nested back stack is
        // popped before this manager's own.
        if (fragmentManager.getFragments() != null) {
            for (Fragment f : fragmentManager.getFragments()) {
                if (f != null &&
                        f.isVisible() &&
                        popTopFragment(f.getChildFragmentManager())) {
                    return true;
                }
            }
        }

        // Only reached when no visible child popped anything.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    /** customized onBackPressed to pop the top fragment before the default back behaviour */
    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when no back stack anywhere had an entry.
        if (!popTopFragment(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this activity
        setContentView(R.layout.pmp_acitivity_map);

        if (findViewById(R.id.fragment_container) != null) {
            // On recreation the fragment manager restores the existing map fragment, so adding
            // another would stack a duplicate.
            if (savedInstanceState == null) {
                PMPMapFragment mapFragment = new PMPMapFragment();
                mapFragment.setArguments(new Bundle());

                // add the fragment
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mapFragment).commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

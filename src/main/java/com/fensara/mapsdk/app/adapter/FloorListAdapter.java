/*
 * Shows a list of floor models as FloorItemView rows inflated from a layout, marking one floor as
 * selected and showing an optional indicator text per floor. The selected floor is kept in the
 * adapter and also pushed to the map controller singleton whenever it is set. A click on a row
 * only reports the floor to the registered listener; the adapter does not change the selection
 * itself, so setSelectedFloor has to be called for the highlight and the controller to change.
 */
package com.fensara.mapsdk.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.view.FloorItemView;
import com.fensara.mapsdk.cms.model.Maps;

import java.util.HashMap;
import java.util.List;

/**
 * The floor list adapter
 *
 */
public class FloorListAdapter extends BaseAdapter {

    private List<Maps> floors;
    private Maps selectedFloor;
    private FloorSelectedListener floorSelectedListener;
    /**
     * Indicator texts are keyed by floor id cast to int; floors with no entry, or a null map, get
     * no indicator.
     */
    private HashMap<Integer, String> indicatorTexts;

    /**
     * Get the index of corresponding floor
     */
    public int indexOfFloor(Maps floor) {
        // Compares by id rather than by reference, so a different object with the same id still
        // matches; returns -1 when no floor matches.
        for (int i = 0; i < this.floors.size(); i++)
            if (this.floors.get(i).getId() == floor.getId())
                return i;
        return -1;
    }

    public Maps getSelectedFloor() {
        return selectedFloor;
    }

    public interface FloorSelectedListener {
        public void onFloorSelected(Maps floor);
    }

    public FloorListAdapter(List<Maps> floors) {
        this.floors = floors;
    }

    public void setFloorSelectedListener(FloorSelectedListener listener) {
        this.floorSelectedListener = listener;
    }

    public void setIndicatorTexts(HashMap<Integer, String> indicatorTexts) {
        this.indicatorTexts = indicatorTexts;
    }

    public void setFloors(List<Maps> floors) {
        this.floors = floors;
    }


    /**
     * Sets the controller's current floor by id as well; rows already on screen keep their old
     * highlight until getView runs for them again.
     */
    public void setSelectedFloor(Maps floor) {
        this.selectedFloor = floor;
        PMPMapController.getInstance().setCurrnetFloorById((int) floor.getId());
    }

    @Override
    public int getCount() {
        // A null list gives zero rows rather than throwing.
        if (this.floors != null) {
            return this.floors.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return this.floors.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) this.floors.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Maps floor = this.floors.get(i);
        String indicatorText = (this.indicatorTexts != null && this.indicatorTexts.containsKey((int) floor.getId())) ?
                this.indicatorTexts.get((int) floor.getId()) : null;
        // Each call inflates a new row from the layout; the recycled view argument is not reused.
        final FloorItemView itemView = (FloorItemView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pmp_cell_floor,
                viewGroup, false);
        itemView.setTitle(floor.getName());
        // Selection is matched by reference, unlike indexOfFloor, so an object with the selected
        // floor's id but a different instance is shown unselected.
        itemView.setSelectedStatus(floor == this.selectedFloor);
        itemView.setIndictorText(indicatorText);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FloorListAdapter.this.floorSelectedListener != null) {
                    FloorListAdapter.this.floorSelectedListener.onFloorSelected(floor);
                }
            }
        });
        return itemView;
    }
}

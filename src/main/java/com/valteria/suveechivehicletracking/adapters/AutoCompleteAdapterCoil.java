/*
 * Gives the same unit suggestions as AutoCompleteAdapter but hands each result list to the coil
 * entry screen; the base's activity is null here and is read only by the setUnitList this class
 * overrides.
 */
package com.valteria.suveechivehicletracking.adapters;

import android.content.Context;

import com.valteria.suveechivehicletracking.activities.CoilEntryActivity;
import com.valteria.suveechivehicletracking.models.Unit;

import java.util.List;

/**
 * The same unit suggestions as AutoCompleteAdapter, handed to the coil entry screen.
 */
public class AutoCompleteAdapterCoil extends AutoCompleteAdapter {

    private CoilEntryActivity mActivity;

    public AutoCompleteAdapterCoil(Context context, int resource, CoilEntryActivity activity) {
        super(context, resource, null);
        this.mActivity = activity;
    }

    @Override
    protected void setUnitList(List<Unit> unitList) {
        mActivity.setmUnitList(unitList);
    }
}

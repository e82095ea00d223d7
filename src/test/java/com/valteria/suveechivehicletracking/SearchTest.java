/*
 * Types two queries into SearchActivity's box. "tn01" must list both TN01 units, and a click on
 * the second must open FleetDetailsActivity with unit number 102. "zz" must leave one "No records
 * found" row whose click starts nothing.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.activities.FleetDetailsActivity;
import com.valteria.suveechivehicletracking.activities.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Search (SearchActivity) lists the matching units and opens a unit's details. */
public class SearchTest extends AppTest {

    /** The rows' texts. */
    private static String rows(ListView list) {
        // Joins the row captions with commas, inflating each row with the list as its parent.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_dialog_textview);
            rows.append(i > 0 ? "," : "").append(row.getText());
        }
        return rows.toString();
    }

    @Test
    public void matchingUnitsListedAndAUnitOpensItsDetails() {
        signIn("admin");
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        ListView list = activity.findViewById(R.id.activity_search_listview);
        EditText search = activity.findViewById(R.id.activity_search_edittext_search);

        search.setText("tn01");
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("TN01AB1001,TN01AB1002", rows(list));
        // Lays out the list's item views so that the shadow can click row 1.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FleetDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("unitno"));

        search.setText("zz");
        // The earlier result had two rows, so a count of 1 means the "zz" result has replaced it.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("No records found", rows(list));
        // False means no item-click handler took the placeholder row.
        assertFalse(list.performItemClick(null, 0, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

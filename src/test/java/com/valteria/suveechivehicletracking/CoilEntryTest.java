/*
 * Exercises the coil entry screen against the test server. A signed-in admin opens it, picks a
 * unit from the typed suggestions and two yards from list dialogs, fills in coil rows and saves.
 * One test checks what the server stores on success; the other walks through each refusal message
 * in turn.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.activities.CoilEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.TrackerServer;

public class CoilEntryTest extends AppTest {

    /**
     * Signs in as admin before creating the activity. The screen then has the stored user and
     * company ids, both "1" for admin, which end up in the saved entry.
     */
    private CoilEntryActivity open() {
        signIn("admin");
        return Robolectric.setupActivity(CoilEntryActivity.class);
    }

    /** Clicks a yard field and picks the row named yard from the dialog the yards answer opens. */
    private static void pickYard(CoilEntryActivity a, int field, String title, String yard) {
        // Keeps the dialog that was latest before the click, so the wait can tell a new dialog
        // from an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(field).performClick();
        // Waits until a new dialog holding the list view is the latest one. The yards arrive from
        // the server off the main thread, so the dialog appears only after the looper has handled
        // their answer.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_list_listview) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dialog_box_list_textview)).getText().toString());
        ListView list = dialog.findViewById(R.id.dialog_box_list_listview);
        // The server's yard list has three rows, and the same three are offered for loading and
        // unloading.
        assertEquals(3, list.getCount());
        shadowOf(list).clickFirstItemContainingText(yard);
        // Choosing a row is expected to close the dialog.
        assertFalse(dialog.isShowing());
    }

    private static String save(CoilEntryActivity a) {
        // Toasts are reset first, so the returned text comes from this save, or is null when the
        // save shows no toast.
        ShadowToast.reset();
        a.findViewById(R.id.activity_coil_entry_button_save).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void entryWithUnitAndYardsIsStored() {
        CoilEntryActivity a = open();
        AutoCompleteTextView unit = a.findViewById(R.id.activity_coil_entry_vehicle_name);
        // Focus is taken first, as it would be for a user typing into the field.
        unit.requestFocus();
        unit.setText("tn03");
        // The lowercase query "tn03" still yields two uppercase unit names once the units answer
        // has arrived.
        waitUntil(() -> unit.getAdapter().getCount() == 2);
        assertEquals(List.of("TN03EF3005", "TN03EF3006"), List.of(unit.getAdapter().getItem(0), unit.getAdapter().getItem(1)));
        // what the view does itself once the answer is in, when its window is visible (not so here
        // without native graphics, which would give the test another sandbox and another server)
        unit.showDropDown();
        // The popup's list is the one a user taps. Clicking an item there sets the text and
        // records the picked unit.
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        waitUntil(() -> suggestions.getChildCount() == 2);
        shadowOf(suggestions).clickFirstItemContainingText("TN03EF3006");
        assertEquals("TN03EF3006", unit.getText().toString());

        pickYard(a, R.id.activity_coil_entry_edittext_loading_yard, "Select Loading Yard", "North Yard");
        pickYard(a, R.id.activity_coil_entry_edittext_unloading_yard, "Select Unloading Yard", "South Yard");
        assertEquals("South Yard", ((EditText) a.findViewById(R.id.activity_coil_entry_edittext_unloading_yard)).getText().toString());
        type(a, R.id.activity_coil_entry_edittext_coil_no_1, "C-77");
        type(a, R.id.activity_coil_entry_edittext_coil_wt_1, "12.5");
        type(a, R.id.activity_coil_entry_edittext_remarks_1, "dry / wrapped");
        // The entry count is taken before saving, so the new entry is found at that index
        // afterwards.
        int before = TrackerServer.coilEntries.size();
        save(a);
        // Saving finishes the activity once the server answers. Waiting for that puts the toast
        // and stored-entry checks after the save.
        waitUntil(a::isFinishing);
        assertEquals("Coil details saved successfully", ShadowToast.getTextOfLatestToast());
        Map<String, Object> entry = TrackerServer.coilEntries.get(before);
        // Unit id 106 for TN03EF3006 and yard numbers 11 and 13 for North and South Yard come from
        // the picks, not from the typed texts. Company and user ids are admin's "1".
        assertEquals(List.of("106", "11", "13", "1", "1"),
                List.of(entry.get("unit"), entry.get("loading"), entry.get("unloading"), entry.get("companyid"), entry.get("userid")));
        // Nine coil values are sent: number, weight and remarks of each of the three rows, with
        // "NA" for every field of the two rows left empty.
        assertEquals(List.of("C-77", "12.5", "dry / wrapped", "NA", "NA", "NA", "NA", "NA", "NA"), entry.get("coils"));
    }

    @Test
    public void incompleteEntriesAreRefused() {
        CoilEntryActivity a = open();
        // An empty form is refused for the yards first, before the vehicle is checked.
        assertEquals("Please select both Loading and UnLoading Yards...", save(a));
        pickYard(a, R.id.activity_coil_entry_edittext_loading_yard, "Select Loading Yard", "Port Yard");
        ShadowToast.reset();
        // Picking the same yard for unloading is refused at pick time with a toast, and the
        // unloading field stays empty, as the next save shows.
        pickYard(a, R.id.activity_coil_entry_edittext_unloading_yard, "Select Unloading Yard", "Port Yard");
        assertEquals("Loading Yard and UnLoading Yard cannot be same...", ShadowToast.getTextOfLatestToast());
        assertEquals("Please select both Loading and UnLoading Yards...", save(a));
        pickYard(a, R.id.activity_coil_entry_edittext_unloading_yard, "Select Unloading Yard", "North Yard");
        // With both yards set, the vehicle check comes next.
        assertEquals("Please Select a Vehicle...", save(a));
        type(a, R.id.activity_coil_entry_vehicle_name, "TN01AB1001");  // typed, not picked: no unit id
        assertEquals("Please Select a Vehicle...", save(a));
        AutoCompleteTextView unit = a.findViewById(R.id.activity_coil_entry_vehicle_name);
        unit.requestFocus();
        unit.setText("tn03");
        unit.showDropDown();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        waitUntil(() -> suggestions.getChildCount() == 2);
        shadowOf(suggestions).clickFirstItemContainingText("TN03EF3005");
        type(a, R.id.activity_coil_entry_edittext_coil_no_1, "C-1");
        type(a, R.id.activity_coil_entry_edittext_coil_wt_1, "10");
        // Coil 1 needs its number, weight and remarks together, so a number and a weight alone are
        // refused.
        assertEquals("Coil Number 1, Coil Weight 1 and Remarks are mandatory", save(a));
        type(a, R.id.activity_coil_entry_edittext_remarks_1, "ok");
        // Any value in row 3, here only a weight, makes that row's remarks required.
        type(a, R.id.activity_coil_entry_edittext_coil_wt_3, "8");
        assertEquals("Please enter Remarks for Coil Number 3...", save(a));
        type(a, R.id.activity_coil_entry_edittext_remarks_3, "ok");
        unit.setText("TN03EF3006");  // edited after the pick: the picked id is not this unit's
        assertEquals("Please Select a Vehicle...", save(a));
        // None of the refused saves closed the screen.
        assertFalse(a.isFinishing());
    }
}

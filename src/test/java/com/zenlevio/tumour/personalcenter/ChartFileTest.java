/*
 * Exercises the chart file screen for a newly registered patient: adding a medical record with two
 * photos, editing it down to one and deleting it, then entering tumour markers for two dates and
 * checking the charts built from them. Each step builds the next activity from the intent the
 * previous one started, and hands results back by hand because Robolectric does not deliver them
 * between separately built activities. List contents are read from the wrapped adapter behind the
 * header views and are awaited with Backend.waitUntil, since they change after server replies.
 */
package com.zenlevio.tumour.personalcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.common.selectImageWindow.SelectImgActivity;
import com.zenlevio.tumour.health.CaseFlagDataSet;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ImageGralleryPagerActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ViewImageInfo;
import com.zenlevio.tumour.personalcenter.cahrtfile.ChartFileActivity;
import com.zenlevio.tumour.personalcenter.illnessrecords.activity.IllnessRecordsEditActivity;
import com.zenlevio.tumour.personalcenter.medicalrecords.activity.AddMedicalRecords;
import com.zenlevio.tumour.personalcenter.medicalrecords.bean.RecordCase;
import com.zenlevio.tumour.user.Patients;
import com.zenlevio.tumour.view.TitleView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The chart file as the me tab's medical-records row opens it, logged in: medical records with
 * photos (add, edit, delete) and tumour markers with their charts.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartFileTest {
    /**
     * Bumped before each registration so successive tests register different phone numbers.
     */
    private static int phones;
    /**
     * Rebuilt by setUp with an empty intent for every test.
     */
    private ChartFileActivity chart;

    @Before
    public void setUp() throws Exception {
        Backend.online();
        Patients.register("1350004" + String.format("%04d", ++phones));
        chart = Robolectric.buildActivity(ChartFileActivity.class, new Intent()).setup().get();
    }

    @Test
    public void aRecordWithTwoPhotosIsAddedEditedToOneAndDeleted() throws Exception {
        ListView list = (ListView) chart.findViewById(R.id.ptr);
        // List positions of records start after the header views, so the first record's row is at
        // this offset.
        int head = list.getHeaderViewsCount();
        chart.findViewById(R.id.lyRight).performClick();
        Intent addIntent = shadowOf(chart).getNextStartedActivity();
        AddMedicalRecords add = Robolectric.buildActivity(AddMedicalRecords.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.medrEdit)).setText("复查 CT");
        // The image grid's first child opens SelectImgActivity; the reply passes the two photo
        // paths and a "motion" value of 102.
        ViewGroupChild(add, R.id.imageGrid, 0).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(SelectImgActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        byte[][] photos = {photo(paths, 1), photo(paths, 2)};
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("motion", 102)
                .putStringArrayListExtra(SelectImgActivity.IMAGE, paths));
        add.findViewById(R.id.lyRight).performClick();
        Backend.waitUntil(add::isFinishing);
        shadowOf(chart).receiveResult(addIntent, Activity.RESULT_OK, null);
        // After the add screen finishes, its result is delivered to the chart, which then shows
        // exactly one record.
        Backend.waitUntil(() -> records(list).getCount() == 1);
        RecordCase record = (RecordCase) records(list).getItem(0);
        assertEquals("复查 CT", record.getDescription());
        assertEquals(2, record.getImageList().size());
        String second = record.getImageList().get(1).getPicurl();
        // Each image URL must serve exactly the bytes written, in the order picked.
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(photos[i], new URL(record.getImageList().get(i).getPicurl()).openStream().readAllBytes());
        }

        // Clicks the first record's row at the header offset, with id 0, to start the edit screen
        // for it.
        list.performItemClick(list.getChildAt(head), head, 0);
        Intent editIntent = shadowOf(chart).getNextStartedActivity();
        AddMedicalRecords edit = Robolectric.buildActivity(AddMedicalRecords.class, editIntent).setup().get();
        // The grid's first child now opens the image viewer with the current images. Returning the
        // list without its first entry drops that photo.
        ViewGroupChild(edit, R.id.imageGrid, 0).performClick();
        Intent viewer = shadowOf(edit).getNextStartedActivity();
        assertEquals(ImageGralleryPagerActivity.class.getName(), viewer.getComponent().getClassName());
        ArrayList<ViewImageInfo> left = viewer.getParcelableArrayListExtra(ImageGralleryPagerActivity.EXTRA_IMAGE_URLS);
        left.remove(0);
        shadowOf(edit).receiveResult(viewer, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(ImageGralleryPagerActivity.EXTRA_IMAGE_URLS, left));
        edit.findViewById(R.id.lyRight).performClick();
        Backend.waitUntil(edit::isFinishing);
        shadowOf(chart).receiveResult(editIntent, Activity.RESULT_OK, null);
        // Waits for a new record object with a single image, because the old one stays in the
        // adapter until the reload, then checks that the kept image is the second one.
        Backend.waitUntil(() -> records(list).getCount() == 1 && records(list).getItem(0) != record
                && ((RecordCase) records(list).getItem(0)).getImageList().size() == 1);
        assertEquals(second, ((RecordCase) records(list).getItem(0)).getImageList().get(0).getPicurl());

        // A long click asks for confirmation, and the right button deletes the record.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(head), head, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        Backend.waitUntil(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        Backend.waitUntil(() -> records(list).getCount() == 0);
    }

    @Test
    public void markersOfTwoDatesChartOneLinePerMarkerAndASaveWithNoDateIsRefused() throws Exception {
        ((TitleView2) chart.findViewById(R.id.titleView)).setChecked(1);
        enterMarkers("2024-03-01", "5.5", "12");
        enterMarkers("2024-04-01", "4.5", "10");
        // Two datasets, one per marker, each with two points in date order: the first marker's
        // points hold 5.5 and then 4.5.
        ListView charts = (ListView) chart.findViewById(android.R.id.list);
        Backend.waitUntil(() -> charts.getAdapter() != null && charts.getAdapter().getCount() == 2
                && ((CaseFlagDataSet) charts.getAdapter().getItem(0)).getChartList().size() == 2);
        CaseFlagDataSet cea = (CaseFlagDataSet) charts.getAdapter().getItem(0);
        assertEquals(5.5f, cea.getChartList().get(0).getY(), 0);
        assertEquals(4.5f, cea.getChartList().get(1).getY(), 0);
        assertEquals(2, ((CaseFlagDataSet) charts.getAdapter().getItem(1)).getChartList().size());

        IllnessRecordsEditActivity edit = openMarkers();
        ((TextView) edit.findViewById(R.id.birthText)).setText("");
        save(edit);
        Backend.waitUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }

    private IllnessRecordsEditActivity openMarkers() throws Exception {
        chart.findViewById(R.id.lyRight).performClick();
        Intent intent = shadowOf(chart).getNextStartedActivity();
        assertEquals(IllnessRecordsEditActivity.class.getName(), intent.getComponent().getClassName());
        IllnessRecordsEditActivity edit = Robolectric.buildActivity(IllnessRecordsEditActivity.class, intent).setup().get();
        ListView lv = (ListView) edit.findViewById(R.id.lv);
        // Waits for the four marker rows that the edit screen lists.
        Backend.waitUntil(() -> lv.getAdapter().getCount() == 4);
        return edit;
    }

    /** Picks the date in the date dialog, types the first two markers' values and saves. */
    private void enterMarkers(String date, String... values) throws Exception {
        IllnessRecordsEditActivity edit = openMarkers();
        edit.findViewById(R.id.birthRl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] ymd = date.split("-");
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
                Integer.parseInt(ymd[2]));
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(date, ((TextView) edit.findViewById(R.id.birthText)).getText().toString());
        ListView lv = (ListView) edit.findViewById(R.id.lv);
        // Fills the first rows with the given values, in order, focusing each field before typing.
        for (int i = 0; i < values.length; i++) {
            EditText value = (EditText) lv.getChildAt(i).findViewById(R.id.edtValue);
            assertTrue(value.requestFocus());
            value.setText(values[i]);
        }
        save(edit);
        Backend.waitUntil(edit::isFinishing);
        // The chart started the edit screen for a result, so the started intent is read from that
        // queue and answered here.
        Intent started = shadowOf(chart).getNextStartedActivityForResult().intent;
        shadowOf(chart).receiveResult(started, Activity.RESULT_OK, null);
    }

    /** Saves with a value field focused, as after typing (the host keeps the window's focus). */
    private static void save(IllnessRecordsEditActivity edit) {
        // Focuses the first value field and sets it as the shadow's current focus before clicking
        // save.
        View field = edit.findViewById(R.id.lv).findViewById(R.id.edtValue);
        field.requestFocus();
        shadowOf(edit).setCurrentFocus(field);
        edit.findViewById(R.id.lyRight).performClick();
    }

    private static android.widget.ListAdapter records(ListView list) {
        // Unwraps the header adapter so positions count records only.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View ViewGroupChild(Activity a, int id, int index) {
        return ((android.view.ViewGroup) a.findViewById(id)).getChildAt(index);
    }

    private static byte[] photo(ArrayList<String> paths, int seed) throws Exception {
        File f = File.createTempFile("case", ".jpg");
        // 3000 + seed zero bytes with the seed written at index seed, so the two photos differ in
        // both length and content.
        byte[] data = new byte[3000 + seed];
        data[seed] = (byte) seed;
        Files.write(f.toPath(), data);
        paths.add(f.getPath());
        return data;
    }
}

/*
 * Exercises the material library screens as their callers start them and checks each effect in the
 * my_mt_db tables through rows, which queries them directly. Groups sit in Table_MT_Group ordered
 * by group_index, membership in Table_MyMT, and every saved material in Table_All_MT. Removing
 * from a group and deleting are therefore told apart by which tables lose the row. When one screen
 * starts another, the test reads the next started intent, builds the target from it, and hands its
 * result back with receiveResult. click, select and chooseItem idle the main looper around their
 * taps so list children and posted work are in place.
 */
package com.welrodor.xmaterial.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.R;
import com.welrodor.xmaterial.myMT.biz.MyMTOperation;
import com.welrodor.xmaterial.myMT.db.MyMTDBHelper;
import com.welrodor.xmaterial.myMT.model.MyMT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The material library, through its screens as their callers start them, read back from my_mt_db. */
@RunWith(RobolectricTestRunner.class)
public class MaterialLibraryTest {
    /**
     * Every test writes and reads under this one user id.
     */
    private static final String UID = "7";
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void collectSavesTheChosenImagesIntoAGroupItCreates() {
        // image(0) is an opaque red 8x8, image(2) a half-transparent blue one; both are passed as
        // the infos to collect.
        Info first = image(0);
        Info couple = image(2);
        Intent start = new Intent(ctx, CollectMTActivity.class).putExtra("userId", UID)
                .putParcelableArrayListExtra("infos", new ArrayList<>(Arrays.asList(first, couple)));
        Activity collect = Robolectric.buildActivity(CollectMTActivity.class, start).setup().get();

        collect.findViewById(R.id.addGroupBtn).performClick();
        returnGroupName(collect, "旅行");
        // The first group created gets group_index 0.
        assertEquals(Arrays.asList("旅行|0"), rows("select name, group_index from Table_MT_Group where userId=?", UID));

        // Only the second image starts chosen; it goes into 旅行 (row 1) and into all materials.
        ListView groups = collect.findViewById(R.id.groupListView);
        // Two rows: row 0 saves into all materials only and row 1 is the new group, as the two
        // clicks below show.
        assertEquals(2, groups.getAdapter().getCount());
        click(groups, 1);
        assertEquals("已下载至本地素材", ShadowToast.getTextOfLatestToast());
        List<String> inGroup = rows("select file_name, type from Table_MyMT where group_name=? and user_id=?", "旅行", UID);
        assertEquals(1, inGroup.size());
        // rows joins columns with "|", so the split recovers file_name and type.
        String file = inGroup.get(0).split("\\|")[0];
        // The saved name is checked only by its prefix and suffix; the message shows the name when
        // the check fails.
        assertTrue(file, file.startsWith("rgba") && file.endsWith("c7m7.png"));
        // The image made with type 2 is stored with type "1".
        assertEquals("1", inGroup.get(0).split("\\|")[1]);
        // The file itself must exist in the temp folder, not only its row.
        assertTrue(TempUtil.isExist(ctx, file));
        assertEquals(Arrays.asList(file), rows("select file_name from Table_All_MT where user_id=?", UID));
        // One image is still unsaved, so the screen stays open.
        assertTrue(!collect.isFinishing());

        // The one left is chosen and saved into 全部 only; nothing is left, so the screen closes.
        LinearLayout icons = collect.findViewById(R.id.collectionLayout);
        assertEquals(1, icons.getChildCount());
        click(groups, 0);
        // Row 0 adds the second material to Table_All_MT only; the group keeps its single row and,
        // with no image left, the screen finishes.
        assertEquals(2, rows("select file_name from Table_All_MT where user_id=?", UID).size());
        assertEquals(1, rows("select file_name from Table_MyMT where group_name=?", "旅行").size());
        assertTrue(collect.isFinishing());
    }

    @Test
    public void groupListOpensTheTappedGroupRemovesAndAddsGroups() {
        MyMTOperation op = new MyMTOperation(ctx, UID);
        // Ten groups G0 to G9 get indexes 0 to 9; with the extra first row the list has 11 rows,
        // G9 at row 10.
        for (int i = 0; i < 10; i++) op.createNewGroup("G" + i);
        op.addMT(Arrays.asList(material("a", "G0"), material("b", "G9")));
        Activity list = Robolectric.buildActivity(MyCollectionActivity.class,
                new Intent(ctx, MyCollectionActivity.class).putExtra("userId", UID)).setup().get();
        ListView listView = list.findViewById(R.id.collectionListView);
        assertEquals(11, listView.getAdapter().getCount());

        // A jump to the last row binds rows out of order: the tap must still open G9 (row 10).
        listView.setSelection(10);
        // Idling lets the jump lay out the rows near the end before click reads the first visible
        // position.
        shadowOf(Looper.getMainLooper()).idle();
        click(listView, 10);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MyMTActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("G9", open.getStringExtra("groupName"));
        // The group screen gets its materials in the intent; G9 holds only b.
        ArrayList<MyMT> shown = open.getParcelableArrayListExtra("myMTs");
        assertEquals("rgbab.jpg", shown.get(0).getFileName());

        // Long-press G0 (row 1): the group goes, its material stays in 全部, the rest re-index.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 1);
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the deletion and the list refresh run before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows("select name from Table_MT_Group where name='G0'").size());
        // Removing G0, which had index 0, shifts G1 down to 0.
        assertEquals(Arrays.asList("G1|0"), rows("select name, group_index from Table_MT_Group where name='G1'"));
        assertEquals(0, rows("select file_name from Table_MyMT where group_name='G0'").size());
        // Both materials stay in Table_All_MT.
        assertEquals(2, rows("select file_name from Table_All_MT").size());
        assertEquals(10, listView.getAdapter().getCount());

        // More -> add group -> AddGroupActivity -> a new group at the end of the list.
        list.findViewById(R.id.moreOperationBtn).performClick();
        // The more button shows a popup window, and its addGroup entry starts AddGroupActivity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.addGroup).performClick();
        returnGroupName(list, "新分组");
        // Nine groups remain with indexes 0 to 8, so the new one gets 9 and the list is back at 11
        // rows.
        assertEquals(Arrays.asList("新分组|9"), rows("select name, group_index from Table_MT_Group where name='新分组'"));
        assertEquals(11, listView.getAdapter().getCount());
    }

    @Test
    public void aGroupsMaterialsAreRemovedDeletedMovedAndAdded() {
        MyMTOperation op = new MyMTOperation(ctx, UID);
        op.createNewGroup("A");
        op.createNewGroup("B");
        op.addMT(Arrays.asList(material("x", "A"), material("y", "A")));
        // z belongs to no group, so it is among all materials but not in A.
        op.addMT(Arrays.asList(material("z", "")));

        // In A: remove x from the group; it stays among all materials.
        Activity a = openGroup(1);
        // Row 1 is A because A was created first; x is found by its file name, so grid order is
        // not assumed.
        select(a, indexOf((GridView) a.findViewById(R.id.gridview), "rgbax.jpg"));
        a.findViewById(R.id.deleteBtn).performClick();
        // Dialog item 0 here takes x out of the group only; the same item in 全部 deletes it from
        // every table, as the end of this test checks.
        chooseItem(0);
        assertEquals(Arrays.asList("rgbay.jpg"), rows("select file_name from Table_MyMT where group_name='A'"));
        assertEquals(3, rows("select file_name from Table_All_MT").size());

        // Still in A with nothing chosen: "添加" opens MoveMTInActivity, which adds z into A.
        select(a);
        a.findViewById(R.id.moveBtn).performClick();
        Intent addIn = shadowOf(a).getNextStartedActivity();
        assertEquals("A", addIn.getStringExtra("groupName"));
        Activity in = Robolectric.buildActivity(MoveMTInActivity.class, addIn).setup().get();
        GridView all = in.findViewById(R.id.moveInGrid);
        int z = indexOf(all, "rgbaz.jpg");
        // z is picked by its position in the add screen's grid of all materials.
        click(all, z);
        in.findViewById(R.id.moveInOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
        assertEquals(2, rows("select file_name from Table_MyMT where group_name='A'").size());
        assertEquals(1, rows("select file_name from Table_MyMT where group_name='A' and file_name='rgbaz.jpg'").size());
        // Handing the result back makes the group screen reload, and it then shows y and z.
        shadowOf(a).receiveResult(addIn, Activity.RESULT_OK, null);
        assertEquals(2, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());

        // In 全部: move x to B through MoveMTActivity (row 0 is masked).
        Activity everything = openGroup(0);
        GridView grid = everything.findViewById(R.id.gridview);
        select(everything, indexOf(grid, "rgbax.jpg"));
        everything.findViewById(R.id.moveBtn).performClick();
        Intent move = shadowOf(everything).getNextStartedActivity();
        Activity mover = Robolectric.buildActivity(MoveMTActivity.class, move).setup().get();
        ListView targets = mover.findViewById(R.id.listView);
        // Tapping row 0 leaves the screen open; row 2 is B, after A at row 1, and picking it
        // finishes with RESULT_OK.
        click(targets, 0);
        assertTrue(!mover.isFinishing());
        click(targets, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(mover).getResultCode());
        assertEquals(Arrays.asList("rgbax.jpg"), rows("select file_name from Table_MyMT where group_name='B'"));
        // The result is handed back so 全部 refreshes before the delete.
        shadowOf(everything).receiveResult(move, Activity.RESULT_OK, null);

        // Delete x from 全部: it leaves every table.
        select(everything, indexOf(grid, "rgbax.jpg"));
        everything.findViewById(R.id.deleteBtn).performClick();
        chooseItem(0);
        assertEquals(0, rows("select file_name from Table_All_MT where file_name='rgbax.jpg'").size());
        assertEquals(0, rows("select file_name from Table_MyMT where file_name='rgbax.jpg'").size());
        // 全部 now shows y and z.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void selectAllChoosesEveryMaterialOfTheGroupAndTappedAgainNone() {
        MyMTOperation op = new MyMTOperation(ctx, UID);
        op.createNewGroup("A");
        op.addMT(Arrays.asList(material("x", "A"), material("y", "A"), material("z", "A")));
        Activity a = openGroup(1);
        GridView grid = a.findViewById(R.id.gridview);
        TextView all = a.findViewById(R.id.choiceAllBtn);
        select(a, indexOf(grid, "rgbay.jpg"));
        // With one cell chosen the button still reads 全选; the first tap chooses all three and
        // relabels it.
        assertEquals("全选", all.getText().toString());
        all.performClick();
        assertEquals("取消全选", all.getText().toString());
        assertEquals(3, marked(grid));
        // Tapped again: nothing is chosen, so there is nothing to delete.
        all.performClick();
        assertEquals("全选", all.getText().toString());
        assertEquals(0, marked(grid));
        a.findViewById(R.id.deleteBtn).performClick();
        // With nothing chosen, delete only shows a toast; no dialog opens.
        assertEquals("请选择需要删除的素材", ShadowToast.getTextOfLatestToast());

        // All chosen, then removed from the group: they stay among all materials.
        all.performClick();
        a.findViewById(R.id.deleteBtn).performClick();
        // All three are taken out of A while Table_All_MT keeps all three.
        chooseItem(0);
        assertEquals(0, rows("select file_name from Table_MyMT where group_name='A'").size());
        assertEquals(3, rows("select file_name from Table_All_MT").size());
    }

    /** How many cells of the grid show the check mark. */
    private static int marked(GridView grid) {
        // The looper runs first so the grid's children reflect the latest choices; only cells that
        // are laid out are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.choice).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    /** Opens row n of the group list the way MyCollectionActivity does. */
    private Activity openGroup(int row) {
        // A fresh list screen is built each time, so its rows reflect the current tables.
        Activity list = Robolectric.buildActivity(MyCollectionActivity.class,
                new Intent(ctx, MyCollectionActivity.class).putExtra("userId", UID)).setup().get();
        click((ListView) list.findViewById(R.id.collectionListView), row);
        Intent open = shadowOf(list).getNextStartedActivity();
        // The group screen is built from the exact intent the list started.
        return Robolectric.buildActivity(MyMTActivity.class, open).setup().get();
    }

    /** Enters the selection mode and taps the given cells. */
    private void select(Activity grid, int... cells) {
        // choiceTextView enters selection mode; called with no cells, select only taps it.
        grid.findViewById(R.id.choiceTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int cell : cells) click((GridView) grid.findViewById(R.id.gridview), cell);
    }

    private void chooseItem(int item) {
        // Picks an entry of the latest dialog by position, then runs the posted work it triggers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int indexOf(GridView grid, String file) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Adapter items are compared to the file name with equals; a name that is missing
            // fails the test with that name.
            if (file.equals(grid.getAdapter().getItem(i))) return i;
        }
        throw new AssertionError(file);
    }

    private static void click(android.widget.AbsListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // performItemClick needs the row's child view, found by subtracting the first visible
        // position, so the row must be laid out; the idle before the tap sees to that.
        int child = position - list.getFirstVisiblePosition();
        list.performItemClick(list.getChildAt(child), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The caller's add-group button opened AddGroupActivity: type a name there and hand its result back. */
    private void returnGroupName(Activity caller, String name) {
        // The caller must have started AddGroupActivity last; that intent builds the adder and is
        // used again to return the result.
        Intent add = shadowOf(caller).getNextStartedActivity();
        assertEquals(AddGroupActivity.class.getName(), add.getComponent().getClassName());
        Activity adder = Robolectric.buildActivity(AddGroupActivity.class, add).setup().get();
        ((EditText) adder.findViewById(R.id.groupNameEdit)).setText(name);
        adder.findViewById(R.id.addGroupOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(adder).getResultCode());
        // Passing the adder's result intent makes the caller create the group, and the idle lets
        // it refresh.
        shadowOf(caller).receiveResult(add, Activity.RESULT_OK, shadowOf(adder).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An image kept by TJBitmap in the tool folder, as the editors leave it. */
    private Info image(int type) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A type 0 image is opaque red; any other type gets half-transparent blue.
        bitmap.eraseColor(type == 0 ? Color.RED : Color.argb(128, 0, 0, 255));
        return new TJBitmap(ctx, bitmap, type).getInfo();
    }

    /** A saved material rgba<name>.jpg in the given group ("" for 全部), its file written. */
    private MyMT material(String name, String group) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        TempUtil.saveBitmap2Temp(ctx, bitmap, "rgba" + name);
        MyMT myMT = new MyMT();
        myMT.updateTime();
        myMT.setFileName("rgba" + name + ".jpg");
        // Every material made here has type "0".
        myMT.setType("0");
        myMT.setGroupName(group);
        return myMT;
    }

    private List<String> rows(String sql, String... args) {
        // A new helper per call reads the same database the screens write; the database is closed
        // after the try block has closed the cursor.
        SQLiteDatabase db = new MyMTDBHelper(ctx).getReadableDatabase();
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // Columns are joined with "|", and a null value comes out as "null"; for example,
                // a group row of 旅行 and 0 becomes "旅行|0".
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(c.getString(i));
                out.add(row.toString());
            }
        }
        db.close();
        // An empty list means no row matched.
        return out;
    }
}

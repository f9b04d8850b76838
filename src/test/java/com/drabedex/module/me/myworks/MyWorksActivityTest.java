/*
 * Checks the gallery tab, the "my works" screen and the work editor against the local server from
 * StandInServer. setUp starts and resets the server, initialises ARouter and saves a user row, uid
 * 10001, in place of logging in. Works load on other threads, so waitFor polls a condition while
 * advancing the main looper, and loaded checks the final count. Editing runs from a tapped cell to
 * WorkEditActivity, through a confirm dialog, and back with a result. The test hands that result
 * to MyWorksActivity itself, since Robolectric does not.
 */
package com.drabedex.module.me.myworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.main.MainActivity;
import com.drabedex.module.me.R;
import com.drabedex.module.me.myworks.edit.WorkBrowseActivity;
import com.drabedex.module.me.myworks.edit.WorkEditActivity;
import com.drabedex.server.StandInServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyWorksActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String base;

    @Before
    public void setUp() throws IOException {
        // start returns the server's base URL, which the expected picture URLs begin with.
        base = StandInServer.start();
        StandInServer.reset();
        ARouter.init(app);
        new Gson().fromJson("{\"uid\":\"10001\",\"password\":\"test-pass-1\"}", UserEntity.class).save();
    }

    /**
     * Up to 100 rounds, each a 50 ms real sleep plus 50 ms of looper time, so about five seconds
     * of real time. If the condition still fails after that, the final assert fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView loaded(RecyclerView grid, int count) throws InterruptedException {
        // Waits until the first items arrive, then asserts the exact count.
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals(count, grid.getAdapter().getItemCount());
        return grid;
    }

    private static View cell(RecyclerView grid, int position) {
        // Advances the looper first, so the RecyclerView has laid out and bound a holder for the
        // position before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.work_name)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for a Button with exactly the given text. Returns null
     * when none matches. It finds the dialog's confirm button by its label.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a work of the page, confirms the editor's button and hands its result back. */
    private RecyclerView editAndConfirm(MyWorksActivity works, int page, int position, int buttonId)
            throws InterruptedException {
        RecyclerView grid = works.findViewById(R.id.works_list);
        cell(grid, position).performClick();
        // The tapped cell starts the editor for a result. The intent carries the page (0 for my
        // posts, 1 for follows in these tests) and the tapped position.
        Intent edit = shadowOf(works).getNextStartedActivityForResult().intent;
        assertEquals(page, edit.getIntExtra("currentpage", -1));
        assertEquals(position, edit.getIntExtra("currentpos", -1));
        Activity editor = Robolectric.buildActivity(WorkEditActivity.class, edit).setup().get();
        editor.findViewById(buttonId).performClick();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitFor(editor::isFinishing);
        // The confirmed action finishes the editor with result code 3. The test feeds that code
        // and the result intent back to MyWorksActivity, as the system would on return.
        assertEquals(3, shadowOf(editor).getResultCode());
        shadowOf(works).receiveResult(edit, 3, shadowOf(editor).getResultIntent());
        return grid;
    }

    @Test
    public void galleryTabOpensTheWorkPictureInTheViewer() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // audio_lin opens the gallery tab, tagged fragment2, whose root view is the grid of 4
        // works.
        main.findViewById(R.id.audio_lin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = loaded((RecyclerView) main.getSupportFragmentManager()
                .findFragmentByTag("fragment2").getView(), 4);
        assertEquals("大海和小船", title(grid, 2));
        cell(grid, 2).performClick();
        Intent browse = shadowOf(app).getNextStartedActivity();
        // The viewer is started with the work's picture URL on the server as its browse_work
        // extra.
        assertEquals(base + "img/4fc3f7.png", browse.getStringExtra("browse_work"));
        ImageView picture = Robolectric.buildActivity(WorkBrowseActivity.class, browse).setup().get()
                .findViewById(R.id.girl_image);
        // The viewer loads the picture off the main thread, so the test waits until the ImageView
        // has a drawable.
        waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void deletingMyPostLeavesTheRestOnItsPage() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.me_lin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_me_my_works).performClick();
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        loaded((RecyclerView) works.findViewById(R.id.works_list), 2);

        // Deleting the second of the two posts leaves the first on page 0. A freshly opened screen
        // then loads only 1, which shows the server kept the deletion.
        RecyclerView grid = editAndConfirm(works, 0, 1, R.id.work_delete);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("我的小房子", title(grid, 0));
        MyWorksActivity reopened = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        loaded((RecyclerView) reopened.findViewById(R.id.works_list), 1);
    }

    @Test
    public void unfollowingLeavesTheOtherFollows() throws InterruptedException {
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        // The follows tab, page 1, holds two works.
        works.findViewById(R.id.tv_my_follows).performClick();
        loaded((RecyclerView) works.findViewById(R.id.works_list), 2);

        // work_collection in the editor removes the follow. The other follow stays, and switching
        // back to posts still shows both posts.
        RecyclerView grid = editAndConfirm(works, 1, 0, R.id.work_collection);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("森林里的小鹿", title(grid, 0));
        works.findViewById(R.id.tv_my_posts).performClick();
        assertEquals(2, ((RecyclerView) works.findViewById(R.id.works_list)).getAdapter().getItemCount());
    }

    /**
     * Runs in Robolectric's native graphics mode, where layout, bitmaps and drawing go through
     * real graphics code instead of shadows.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorSavesThePictureAndShowsItInTheViewer() throws InterruptedException {
        // Built as the server's lists give a work. like_num "12" is shown as "12人喜欢".
        GalleryWorkEntity work = new Gson().fromJson("{\"id\":501,\"title\":\"我的小房子\",\"pic\":\""
                + base + "img/a1887f.png\",\"pics\":\"" + base + "img/8d6e63.png\",\"like_num\":\"12\"}",
                GalleryWorkEntity.class);
        Intent intent = new Intent(app, WorkEditActivity.class)
                .putExtra("works_entity", (Serializable) Arrays.asList(work));
        Activity editor = Robolectric.buildActivity(WorkEditActivity.class, intent).setup().get();
        assertEquals("12人喜欢", ((TextView) editor.findViewById(R.id.work_collections)).getText().toString());
        View delete = editor.findViewById(R.id.work_delete);
        // The delete button's label is its parent's second child. Its centre must lie within one
        // pixel of the delete view's centre on both axes.
        View label = ((ViewGroup) delete.getParent()).getChildAt(1);
        assertEquals(delete.getHeight() / 2f, label.getTop() + label.getHeight() / 2f, 1);
        assertEquals(delete.getWidth() / 2f, label.getLeft() + label.getWidth() / 2f, 1);

        editor.findViewById(R.id.work_item_img).performClick();
        assertEquals(work.getPic(), shadowOf(app).getNextStartedActivity().getStringExtra("browse_work"));

        // iv_search saves the picture. Exactly one file appears in the Qinbao folder of external
        // storage.
        editor.findViewById(R.id.iv_search).performClick();
        waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Qinbao").listFiles();
        assertEquals(1, saved.length);

        // iv_menu closes the editor.
        editor.findViewById(R.id.iv_menu).performClick();
        assertTrue(editor.isFinishing());
    }
}

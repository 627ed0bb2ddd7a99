/*
 * Robolectric tests of profile editing against the replacement server, after a session stored by
 * AppRunner.login. Avatar changes go through MySelfActivity's pick or camera request, then a crop,
 * then an upload, with results handed in through Robolectric's activity shadow. The avatar bitmaps
 * on the screen and on the me tab must stay drawable. Field edits open UpdateInfoActivity, and
 * finishEdit passes its result back. HttpPostTask is also checked directly for rising progress, a
 * body and failures. After each test, the screens started through AppRunner are destroyed.
 */
package co.calribex.webapp.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.common.callback.TaskCallback;
import co.calribex.webapp.common.utils.HttpPostTask;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.personal.view.MySelfActivity;
import co.calribex.webapp.module.personal.view.MyselfFragment;
import co.calribex.webapp.module.personal.view.UpdateInfoActivity;
import co.calribex.webapp.prefs.UserPrefs;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void closeScreens() {
        // Destroys the UpdateInfoActivity screens that edit started and left open.
        AppRunner.closeStarted();
    }

    private static File png(File file) throws Exception {
        // A 64x64 solid red PNG serves as the picked, cropped or camera image. The parent folder
        // is created first because the camera output path may point into a folder that does not
        // exist yet.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Edits one field on UpdateInfoActivity as MySelfActivity starts it and hands the result back. */
    private static UpdateInfoActivity edit(MySelfActivity me, int row) {
        me.findViewById(row).performClick();
        // MySelfActivity starts the editor for result, so the recorded intent can later be matched
        // back to its request code.
        return (UpdateInfoActivity) AppRunner.start(shadowOf(me).getNextStartedActivityForResult().intent);
    }

    /**
     * Taps the save title and waits 1500 ms for the server. It then checks that the editor
     * finished with the expected code and hands its result intent to MySelfActivity.
     */
    private static void finishEdit(MySelfActivity me, UpdateInfoActivity edit, int resultCode) {
        edit.findViewById(R.id.tv_right_first_title).performClick();
        AppRunner.settle(1500);
        assertTrue(edit.isFinishing());
        assertEquals(resultCode, shadowOf(edit).getResultCode());
        // edit.getIntent() is the intent MySelfActivity started, so receiveResult can match it to
        // the pending request code.
        shadowOf(me).receiveResult(edit.getIntent(), resultCode, shadowOf(edit).getResultIntent());
    }

    /** The bitmap the avatar view shows; a recycled one throws when the view is drawn. */
    private static Bitmap shown(View root) {
        // If the avatar view holds no BitmapDrawable, the cast throws and the test fails.
        return ((BitmapDrawable) ((ImageView) root.findViewById(R.id.iv_head)).getDrawable()).getBitmap();
    }

    @Test
    public void avatarFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
        AppRunner.server();
        // Logging in before HomeActivity starts lets the me tab load the member's avatar.
        AppRunner.login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppRunner.settle(1000);
        home.findViewById(R.id.lly_nav_myself).performClick();
        AppRunner.settle(1000);
        // The me tab's view is kept so its avatar bitmap can be checked after MySelfActivity
        // changes the avatar.
        View meTab = home.getSupportFragmentManager().findFragmentByTag(MyselfFragment.class.getName()).getView();
        ActivityController<MySelfActivity> controller = Robolectric.buildActivity(MySelfActivity.class).setup();
        MySelfActivity me = controller.get();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();

        me.findViewById(R.id.lly_head).performClick();
        me.findViewById(R.id.btn_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(me).getNextStartedActivityForResult();
        // The gallery pick must use request code 274. Its result must then start a crop of the
        // same Uri.
        assertEquals(274, pick.requestCode);
        Uri picked = Uri.fromFile(png(new File(dir, "picked.png")));
        shadowOf(me).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(me).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());

        Uri cropped = Uri.fromFile(png(new File(dir, "cropped.png")));
        shadowOf(me).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(cropped));
        // After the crop result the image uploads. The 2000 ms lets the upload reply and the
        // avatar redraw finish.
        AppRunner.settle(2000);
        assertEquals(me.getString(R.string.str_update_head_success), ShadowToast.getTextOfLatestToast());
        // The stored address must contain the path the server gave this upload, avatar/1-1, and
        // avatar/1-2 after the next upload.
        assertTrue(UserPrefs.getInstance().getString("image").contains("avatar/1-1"));
        // After the change, the avatars on this screen and on the me tab must both still hold an
        // unrecycled bitmap.
        assertFalse(shown(me.getWindow().getDecorView()).isRecycled());
        assertFalse(shown(meTab).isRecycled());

        me.findViewById(R.id.lly_head).performClick();
        me.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera intent names an output Uri. The test writes the shot there itself and returns
        // RESULT_OK with no data, as a camera app writing to that Uri does.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(output.getPath()));
        shadowOf(me).receiveResult(shot.intent, Activity.RESULT_OK, null);
        crop = shadowOf(me).getNextStartedActivityForResult();
        // The crop must read the file the camera wrote at that output Uri.
        assertEquals(output, crop.intent.getData());
        shadowOf(me).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(cropped));
        AppRunner.settle(2000);
        assertTrue(UserPrefs.getInstance().getString("image").contains("avatar/1-2"));

        // The camera app may cause the activity to be recreated: the shot is shown again (here
        // over the default avatar, as no avatar address is loaded over it).
        UserPrefs.getInstance().putString("image", "");
        me.findViewById(R.id.lly_head).performClick();
        me.findViewById(R.id.btn_camera).performClick();
        output = shadowOf(me).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(output.getPath()));
        controller.recreate();
        // After recreate(), controller.get() returns the rebuilt instance, not the one whose
        // camera intent was recorded.
        MySelfActivity again = controller.get();
        assertFalse(shown(again.getWindow().getDecorView()).isRecycled());
        // ... and the shot still goes on to the crop.
        shadowOf(again).callOnActivityResult(273, Activity.RESULT_OK, null);
        // Result 273 is passed as the camera's result. The crop that follows must still read the
        // output Uri chosen before the rebuild.
        assertEquals(output, shadowOf(again).getNextStartedActivityForResult().intent.getData());

        // An upload reply that can't be read is a failed upload.
        AppRunner.unreadableReplies();
        // Request code 275 hands a crop result straight to onActivityResult, which starts the
        // upload while replies are unreadable.
        shadowOf(again).callOnActivityResult(275, Activity.RESULT_OK, new Intent().setData(cropped));
        AppRunner.settle(2000);
        assertEquals(again.getString(R.string.str_update_head_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nicknameSexAndPhoneAreChanged() throws Exception {
        // The server is kept so the test can read the verification code it issued.
        StubServer server = AppRunner.server();
        AppRunner.login();
        MySelfActivity me = Robolectric.buildActivity(MySelfActivity.class).setup().get();

        UpdateInfoActivity nick = edit(me, R.id.lly_nick);
        ((EditText) nick.findViewById(R.id.et_nick)).setText("小林");
        // Result codes 1, 2 and 3 are the ones the editor is expected to return for the nickname,
        // sex and phone edits.
        finishEdit(me, nick, 1);
        assertEquals("小林", ((TextView) me.findViewById(R.id.tv_nick)).getText().toString());
        // A saved nickname must show on the screen and also be stored under sFirstName.
        assertEquals("小林", UserPrefs.getInstance().getString("sFirstName"));

        UpdateInfoActivity sex = edit(me, R.id.lly_sex);
        sex.findViewById(R.id.lly_man).performClick();
        finishEdit(me, sex, 2);
        assertEquals(me.getString(R.string.str_man), ((TextView) me.findViewById(R.id.tv_sex)).getText().toString());

        UpdateInfoActivity phone = edit(me, R.id.lly_phone);
        ((EditText) phone.findViewById(R.id.et_phone)).setText("13911112222");
        phone.findViewById(R.id.btn_sendcode).performClick();
        AppRunner.settle(800);
        // lastCode gives the code the server issued for that number after the send request, and
        // the test types it in as a user would.
        String code = server.lastCode("13911112222");
        assertNotNull(code);
        ((EditText) phone.findViewById(R.id.et_code)).setText(code);
        finishEdit(me, phone, 3);
        assertEquals("13911112222", ((TextView) me.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("13911112222", UserPrefs.getInstance().getString("sPhone"));

        // A code check reply that can't be read is a refused code, and the loading ends.
        phone = edit(me, R.id.lly_phone);
        ((EditText) phone.findViewById(R.id.et_phone)).setText("13933334444");
        phone.findViewById(R.id.btn_sendcode).performClick();
        AppRunner.settle(800);
        ((EditText) phone.findViewById(R.id.et_code)).setText(server.lastCode("13933334444"));
        // Replies turn unreadable after the code is fetched but before it is checked.
        AppRunner.unreadableReplies();
        phone.findViewById(R.id.tv_right_first_title).performClick();
        AppRunner.settle(1500);
        assertEquals(me.getString(R.string.str_invalidcode_hint), ShadowToast.getTextOfLatestToast());
        // The loading dialog must be closed even though the check failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Upload progress climbs to 100 then the body arrives; a 404 and a closed server are failures. */
    @Test
    public void httpPostTaskReportsProgressResultAndFailure() throws Exception {
        StubServer server = AppRunner.server();
        String base = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        // The body is 20004 characters, "pad=" plus 20000 x, so the upload is long enough to
        // report several progress steps.
        StringBuilder body = new StringBuilder("pad=");
        for (int i = 0; i < 20000; i++) {
            body.append('x');
        }
        // Progress integers arrive first, followed by the result string or "failure", in callback
        // order.
        final List<Object> seen = new ArrayList<>();
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onProgress(int progress) {
                seen.add(progress);
            }

            @Override
            public void onResult(String result) {
                seen.add(result);
            }

            @Override
            public void onFailure() {
                seen.add("failure");
            }
        };
        new HttpPostTask(base + "/cl_api/about", body.toString(), callback).execute();
        AppRunner.settle(1500);
        // At least three progress values must come before the result.
        assertTrue(seen.size() > 3);
        // Each progress value must be larger than the one before it, for example 20, 60, 100, with
        // 100 last before the body.
        for (int i = 1; i < seen.size() - 1; i++) {
            assertTrue((Integer) seen.get(i) > (Integer) seen.get(i - 1));
        }
        assertEquals(100, seen.get(seen.size() - 2));
        // The last entry is the body string, which must contain success.
        assertTrue(((String) seen.get(seen.size() - 1)).contains("success"));

        seen.clear();
        // An unknown path makes the server answer 404, and the task must report that as a failure.
        new HttpPostTask(base + "/cl_api/no_such_api", "a=1", callback).execute();
        AppRunner.settle(1000);
        assertEquals("failure", seen.get(seen.size() - 1));
        // With the server stopped, the connection itself fails.
        server.stop();
        seen.clear();
        // The thread pool executor starts this task without waiting behind earlier tasks on
        // AsyncTask's default serial executor.
        new HttpPostTask(base + "/cl_api/about", "a=1", callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AppRunner.settle(1500);
        assertEquals("failure", seen.get(seen.size() - 1));
    }
}

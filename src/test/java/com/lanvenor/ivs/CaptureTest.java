/*
 * Drives PhotoActivity and HelpActivity. The camera feature is turned on in the shadow package
 * manager. The shutter is clicked, and snap() reads the Camera's private mJpegCallback by
 * reflection and calls it with a generated JPEG. shoot() then waits for the keep dialog and
 * answers it. Saved files are located through Session.getPathForFase and checked inside the IVS
 * folder under the public Pictures directory.
 */
package com.lanvenor.ivs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanvenor.ivs.activities.HelpActivity;
import com.lanvenor.ivs.activities.PhotoActivity;
import com.lanvenor.ivs.activities.RulerActivity;
import com.lanvenor.ivs.models.Session;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.views.CameraPreview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

public class CaptureTest extends AppFixture {

    // Preview, retake deletes the photo, each phase's photo kept rotated in Pictures/IVS, then help.
    @Test
    public void photoPerPhaseThenHelp() throws Exception {
        // Without this feature flag PhotoActivity opens no camera, which is the case the other
        // test starts from.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Session s = new Session();
        Registry.set_session(s);
        PhotoActivity a = start(PhotoActivity.class);
        LinearLayout box = a.findViewById(R.id.photo_preview_container);
        // The camera preview is added as the last child of the container.
        assertTrue(box.getChildAt(box.getChildCount() - 1) instanceof CameraPreview);
        TextView label = a.findViewById(R.id.photo_currentSecion);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IVS");
        // Answering no discards the photo, so the folder stays empty.
        shoot(a, jpeg(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, dir.list().length);
        // One shot per phase, in Config.fasi order; the label names the phase about to be shot.
        for (String fase : Config.fasi) {
            assertEquals(a.getString(R.string.scatta_foto) + " " + fase, label.getText().toString());
            shoot(a, jpeg(), AlertDialog.BUTTON_POSITIVE);
            File f = new File(s.getPathForFase(fase));
            assertEquals(dir, f.getParentFile());
            Bitmap b = BitmapFactory.decodeFile(f.getPath());
            // The JPEG is 40 px wide and 30 px high and comes back 30 px wide and 40 px high, so
            // the kept photo is turned a quarter turn.
            assertEquals(30, b.getWidth());
            assertEquals(40, b.getHeight());
        }
        // Once the last phase is kept, the help screen opens.
        assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Takes a photo and answers the keep dialog, which the back key does not close. */
    private static void shoot(PhotoActivity a, byte[] jpeg, int button) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        snap(a, jpeg);
        // The dialog appears only after background work, so the wait lasts until the latest dialog
        // differs from the one seen before the shot.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog keep = ShadowAlertDialog.getLatestAlertDialog();
        // The back key must leave the keep dialog open.
        keep.onBackPressed();
        assertTrue(keep.isShowing());
        keep.getButton(button).performClick();
        idle();
    }

    private static void snap(PhotoActivity a, byte[] jpeg) throws Exception {
        a.findViewById(R.id.photo_takepicture).performClick();
        // mCamera is private and is read through get().
        Camera cam = (Camera) get(PhotoActivity.class, a, "mCamera");
        ((Camera.PictureCallback) get(Camera.class, cam, "mJpegCallback")).onPictureTaken(jpeg, cam);
    }

    // No camera, the shutter does nothing; after a pause the camera is open again; a photo that can't be saved
    // is not offered and the next shot works.
    @Test
    public void shutterWithoutCameraAfterPauseAndUnsavedPhoto() throws Exception {
        // With no camera feature the shutter click must neither throw nor start anything.
        start(PhotoActivity.class).findViewById(R.id.photo_takepicture).performClick();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Registry.set_session(new Session());
        ActivityController<PhotoActivity> c = Robolectric.buildActivity(PhotoActivity.class).setup();
        PhotoActivity a = c.get();
        // The camera is reopened on resume; snap() reads mCamera afresh, so it uses that camera.
        c.pause().resume();
        File blocked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IVS");
        // A plain file named IVS takes the folder's place, so saving the photo fails.
        assertTrue(blocked.createNewFile());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        snap(a, jpeg());
        // isWorking returns to false after the failed save, and no keep dialog has appeared.
        idleUntil(() -> !(Boolean) get(PhotoActivity.class, a, "isWorking"));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        blocked.delete();
        shoot(a, jpeg(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(Registry.get_session().imageI).exists());
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 40 wide by 30 high, the reverse of the size checked on the saved file.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    // Each next shows the following page and lights its circle; after the last page the ruler opens.
    @Test
    public void helpPagesThenRuler() {
        HelpActivity a = start(HelpActivity.class);
        ViewFlipper pages = a.findViewById(R.id.help_flipper);
        int[] circles = {R.id.circle_1, R.id.circle_2, R.id.circle_3, R.id.circle_4, R.id.circle_5, R.id.circle_6, R.id.circle_7};
        // On page p, child p is shown, circle p is full and every other listed circle is empty.
        for (int page = 0; page < pages.getChildCount(); page++) {
            assertEquals(page, pages.getDisplayedChild());
            for (int c = 0; c < circles.length; c++) {
                ImageView v = a.findViewById(circles[c]);
                assertEquals(c == page ? R.drawable.circle_full : R.drawable.circle_empty, shadowOf(v.getDrawable()).getCreatedFromResId());
            }
            // Nothing starts before the click after the last page.
            assertNull(nextStarted());
            a.findViewById(R.id.help_nextStep_btn).performClick();
        }
        assertEquals(RulerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * A missing field surfaces as an AssertionError, so the test fails instead of erroring.
     */
    private static Object get(Class<?> c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

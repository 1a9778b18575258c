/*
 * Checks that tapping a camera row opens CctvView for that camera, and that its video view draws
 * the stub server's camera colour only while the activity is resumed. Native graphics mode makes
 * view.draw produce real pixels. centre samples the middle pixel, and near compares it with the
 * expected colour within a tolerance. Frames reach the view through the main looper, so the test
 * polls with Wait.until.
 */
package tw.valnolix.freeway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.FreewayServer;
import tw.valnolix.freeway.R;
import tw.valnolix.freeway.Wait;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CctvViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        FreewayServer.start();
    }

    /** The colour at the centre of the view, as it draws itself. */
    static int centre(View view) {
        // createBitmap needs a positive width and height, which is why the wait checks getWidth
        // before sampling.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static boolean near(int a, int b) {
        // Sums the channel differences and ignores alpha: 10+10+9 = 29 counts as a match, while
        // 10+10+10 = 30 does not.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 30;
    }

    @Test
    public void tappedCameraPlaysItsStreamUntilPaused() throws Exception {
        RoadView road = RoadViewTest.openRoad("國道1號");
        ListView list = RoadViewTest.list(road);
        // The camera row follows its exit row, hence the +1.
        int position = RoadViewTest.position(road, "八堵") + 1;
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(road).getNextStartedActivity();
        assertEquals("國道1號 南下4.1公里", intent.getStringExtra("Title"));

        ActivityController<CctvView> controller = Robolectric.buildActivity(CctvView.class, intent).setup();
        final View mv = ((LinearLayout) controller.get().findViewById(R.id.videoLayout)).getChildAt(0);
        final int camera = FreewayServer.cameraColor("N1-S-4.1").getRGB();
        Wait.until(() -> mv.getWidth() > 0 && near(centre(mv), camera));
        // Without AdActivity in the manifest the banner shows its error text in place of the ad.
        ViewGroup ad = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.ADView)).getChildAt(0);
        assertEquals(0, ((ViewGroup) ad.getChildAt(0)).getChildCount());

        controller.pause();
        // Once the activity is paused, the centre must no longer show the camera colour.
        assertTrue(!near(centre(mv), camera));

        // Paused while the stream is still being fetched: nothing plays once the fetch ends.
        controller.resume();
        final View again = ((LinearLayout) controller.get().findViewById(R.id.videoLayout)).getChildAt(0);
        controller.pause();
        // The sleeps let a pending fetch finish, and the idle runs what it posted, so a frame
        // drawn late would still fail the final check.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        assertTrue(!near(centre(again), camera));
    }
}

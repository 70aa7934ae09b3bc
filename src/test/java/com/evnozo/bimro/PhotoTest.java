/*
 * Robolectric tests for the profile picture and insurance pictures, run in native graphics mode so
 * the PNG written here really decodes. pickFromGallery fills the picture dialog's title, clicks
 * its gallery entry and checks that a chooser was started for a result. It then answers that
 * request with a red 7 by 9 PNG in a temp file, so a width of 7 on a displayed bitmap shows the
 * picked file reached the view. The insurance test then pinches the full-size image with synthetic
 * two-finger events from pinch and fingers, and reads the image matrix's x scale.
 */
package com.evnozo.bimro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 8 and 17: the profile's picture, and an insurance's pictures. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTest {

    /** Chooses from the gallery in the picture dialog, titled so, and hands back a 7 by 9 picture. */
    private static void pickFromGallery(Activity activity, String title) throws Exception {
        // Relies on the click just before the call having opened the picture dialog; otherwise
        // this grabs whatever dialog was shown last.
        Dialog choose = ShadowDialog.getLatestDialog();
        ((EditText) choose.findViewById(R.id.text_photo)).setText(title);
        choose.findViewById(R.id.textViewChooseFromGallery).performClick();
        // Consuming the started-for-result entry keeps its request, so receiveResult below is
        // routed to the same caller.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        Bitmap picture = Bitmap.createBitmap(7, 9, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Passing the recorded chooser intent lets the shadow match the request code it stored;
        // the result's data is a file Uri to the PNG.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void profileShowsTheUserAndThePictureChosen() throws Exception {
        MainActivity main = signedIn();
        main.findViewById(R.id.btn_profile).performClick();
        waitFor(() -> shown(main) instanceof ProfileFragment && text(main, R.id.profile_name).equals("Test User"));
        // The profile's mobile must equal the one shown in the main screen's header.
        assertEquals(text(main, R.id.txtusermobile), text(main, R.id.profile_mobile));

        main.findViewById(R.id.profile_image).performClick();
        // An empty title is enough here; the profile flow only needs the picture.
        pickFromGallery(main, "");
        ImageView image = main.findViewById(R.id.profile_image);
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void insurancePictureIsAddedAndZoomed() throws Exception {
        // The order matters: a registered user with a package and an insured item is needed before
        // the insurance list has a row with an add-photo link.
        register();
        buyPackage();
        insurance();
        MainActivity main = insurances();
        row(main, R.id.insuranese_recyclerview, 0).findViewById(R.id.textAddPhotoInsurance).performClick();
        waitFor(() -> shown(main) instanceof InsurancephotoFragment);

        main.findViewById(R.id.btn_newphoto).performClick();
        pickFromGallery(main, "Front page");
        // The upload answers asynchronously, so the success toast is polled rather than checked at
        // once.
        waitFor(() -> "تصویر با موفقیت ثبت شد".equals(toast()));
        View photo = row(main, R.id.insurancephoto_recyclerview, 0);
        assertEquals("Front page", ((TextView) photo.findViewById(R.id.textTitlePhotoInsurance)).getText().toString());

        photo.findViewById(R.id.cardView).performClick();
        waitFor(() -> shown(main) instanceof ImageFragment);
        ImageView image = main.findViewById(R.id.imagebackup);
        // The image fragment loads the picture asynchronously, so its drawable only becomes a
        // BitmapDrawable later.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Spreading the fingers from 200 to 400 px doubles their distance, so an exact pinch would
        // give a scale of 2; the assertion only asks for more than 1.5.
        pinch(image, 200, 400);
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertTrue("scale " + values[Matrix.MSCALE_X], values[Matrix.MSCALE_X] > 1.5f);
    }

    /** Two fingers spreading from one distance to another over the view. */
    private static void pinch(View view, float from, float to) {
        // Each event is 10 ms after the one before, so the view sees timestamps that keep
        // increasing.
        long time = 0;
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, time, 1, from));
        // The pointer index shifted into the action marks finger 1 as the one going down while
        // finger 0 is already held.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), time += 10, 2, from));
        // Moves at spreads 200, 220, … 400, eleven events; adding 20 is exact in float for these
        // values, so 400 itself is reached.
        for (float spread = from; spread <= to; spread += 20)
            view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, time += 10, 2, spread));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), time += 10, 2, to));
        // Only finger 0 remains for the final up, so the event carries one pointer.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, time + 10, 1, to));
    }

    /**
     * Builds an event whose count pointers get ids 0 upward and sit on y 200 on either side of x
     * 160. With a spread of 200, pointer 0 is at 60 and pointer 1 at 260, so the pair is exactly
     * spread apart. A single pointer sits at 160 minus half the spread.
     */
    private static MotionEvent fingers(int action, long time, int count, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -spread : spread) / 2;
            coords[i].y = 200;
        }
        // Down time 0, precisions 1 and every other flag, state, device and source 0, so only
        // action, time and pointers vary.
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

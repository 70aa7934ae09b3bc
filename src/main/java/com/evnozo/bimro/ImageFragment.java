/*
 * Shows one insurance image, named by the Name argument and loaded through PicassoTrustAll, and
 * lets the user pinch to zoom it. Every touch on the image goes to a ScaleGestureDetector, whose
 * listener multiplies a running scale and applies it through a Matrix.
 */
package com.evnozo.bimro;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evnozo.bimro.Data.PicassoTrustAll;

public class ImageFragment extends Fragment {

    private ScaleGestureDetector mySGD;
    private Matrix matrix = new Matrix();
    private float scale = 1f;
    ImageView imageinsurance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        if (getActivity() != null) {

            String Name = "";
            Bundle bundle = getArguments();
            if (bundle != null) {
                Name = bundle.getString("Name");
            }
            imageinsurance = view.findViewById(R.id.imagebackup);
            // The name is appended directly to the base path, so it must already be a valid path
            // segment.
            PicassoTrustAll.getInstance(getContext()).load("https://app-host.example/files/insurance/" + Name).into(imageinsurance);

            mySGD = new ScaleGestureDetector(getContext(), new ScaleListener());
            // Routes every touch on the image through onTouchEvent to the scale detector.
            imageinsurance.setOnTouchListener((v, ev) -> onTouchEvent(ev));

        }

        return view;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        mySGD.onTouchEvent(ev);
        // Returns true to consume every touch, so the detector keeps receiving the rest of each
        // gesture.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each factor is relative to the previous event, so multiplying builds a running scale
            // that carries over into later gestures.
            scale *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scale = Math.max(0.1f, Math.min(scale, 5.0f));

            // For example, a scale of 4 times a factor of 1.5 gives 6, which is clamped to 5.
            // setScale scales about the image's top-left corner.
            matrix.setScale(scale, scale);

            // The matrix only affects drawing when the ImageView uses the matrix scale type.
            imageinsurance.setImageMatrix(matrix);
            return true;
        }
    }

}

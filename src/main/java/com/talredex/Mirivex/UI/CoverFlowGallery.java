package com.talredex.Mirivex.UI;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover flow: a Gallery whose items turn away and sink back the further they
 * are from the centre. Items are plain views (icon layouts), not ImageViews.
 */
@SuppressWarnings("deprecation")
public class CoverFlowGallery extends Gallery {

	private final Camera camera = new Camera();
	/** Largest turn of an item, in degrees */
	private int maxRotationAngle = 60;
	/** Depth of the items beside the centre one */
	private int maxZoom = -120;
	private int coverflowCenter;

	public CoverFlowGallery(Context context) {
		super(context);
		// Without this, Gallery never calls getChildStaticTransformation().
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		coverflowCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		int rotationAngle = 0;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		if (childCenter != coverflowCenter && childWidth > 0) {
			// E.g. width 100 and 150 px left of centre: 150 / 100 * 60 = 90, clamped to 60; 50 px
			// right of centre gives -30.
			rotationAngle = (int) (((float) (coverflowCenter - childCenter) / childWidth) * maxRotationAngle);
			if (Math.abs(rotationAngle) > maxRotationAngle) {
				rotationAngle = rotationAngle < 0 ? -maxRotationAngle : maxRotationAngle;
			}
		}
		transformItem(child, t, rotationAngle);
		return true;
	}

	private void transformItem(View child, Transformation t, int rotationAngle) {
		camera.save();
		Matrix matrix = t.getMatrix();
		int height = child.getHeight();
		int width = child.getWidth();
		int rotation = Math.abs(rotationAngle);

		camera.translate(0.0f, 0.0f, 100.0f);
		// items beside the centre sink back, the centre one comes forward
		if (rotation < maxRotationAngle) {
			// Depth is 100 - 120 + 1.5 * rotation: -20 at 0 degrees, 25 at 30; at the full 60 only
			// the 100 applies.
			camera.translate(0.0f, 0.0f, (float) (maxZoom + rotation * 1.5));
		}
		camera.rotateY(rotationAngle);
		camera.getMatrix(matrix);
		// Moves the pivot to the child's centre, so it turns about its middle, not its top-left
		// corner.
		matrix.preTranslate(-(width / 2f), -(height / 2f));
		matrix.postTranslate(width / 2f, height / 2f);
		camera.restore();
	}
}

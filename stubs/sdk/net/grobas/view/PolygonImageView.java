// Small replacement of PolygonImageView (not served): an ImageView whose picture is cut to a
// regular hexagon.
package net.grobas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A fixed hexagon; unlike the library, no attributes set its vertices, border or shadow.
 */
public class PolygonImageView extends ImageView {
	private static final int VERTICES = 6;
	private final Path mPath = new Path();

	public PolygonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float radius = Math.min(w, h) / 2f;
		mPath.reset();
		for (int i = 0; i < VERTICES; i++) {
			double angle = 2 * Math.PI * i / VERTICES - Math.PI / 2;
			float x = w / 2f + (float) (radius * Math.cos(angle));
			float y = h / 2f + (float) (radius * Math.sin(angle));
			if (i == 0)
				mPath.moveTo(x, y);
			else
				mPath.lineTo(x, y);
		}
		mPath.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

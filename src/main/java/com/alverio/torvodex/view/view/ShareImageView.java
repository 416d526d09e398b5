/*
 * Draws the background bitmap scaled to fit and centred in the view. For document pages it then
 * draws each stored stroke as line segments, using the same scale and offset. Every change to the
 * bitmap or stroke list calls invalidate, so onDraw always repaints from the current state.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torvodex.coreum.meeting.DocumentDemo.ElementID;
import com.torvodex.coreum.meeting.DocumentDemo.LineElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows a shared screen or a shared document page (drawBGBitmap), with the whiteboard strokes of
 * that page drawn over it (setinitPel / deletePel / clearList). Stroke points are in the page's
 * pixels and are scaled with the picture.
 */
public class ShareImageView extends ImageView {

	private Bitmap bgBitmap;
	private boolean isDocument;
	/**
	 * A value of zero or less means no limit, and onDraw fits the picture to the view alone.
	 */
	private int screenW, screenH;
	private final List<LineElement> lines = new ArrayList<LineElement>();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ShareImageView(Context context) {
		super(context);
	}

	public ShareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Size of the window the picture is shown in. */
	public void setScreenW(int width, int height) {
		screenW = width;
		screenH = height;
	}

	/** New background picture; isDocument marks a document page, which carries strokes. */
	public void drawBGBitmap(Bitmap bitmap, boolean isDocument) {
		this.bgBitmap = bitmap;
		this.isDocument = isDocument;
		invalidate();
	}

	public void setinitPel(LineElement line) {
		if (line != null) {
			lines.add(line);
			invalidate();
		}
	}

	public void deletePel(ElementID id) {
		if (id == null) {
			return;
		}
		Iterator<LineElement> it = lines.iterator();
		while (it.hasNext()) {
			LineElement line = it.next();
			// A stroke matches when both its numeric id and its owner match; TextUtils.equals
			// counts two null owners as equal. The loop removes every match, not only the first.
			if (line.idElement != null && line.idElement.idElement == id.idElement
					&& TextUtils.equals(line.idElement.owner, id.owner)) {
				it.remove();
			}
		}
		invalidate();
	}

	public void clearList() {
		lines.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bgBitmap == null || bgBitmap.isRecycled()) {
			super.onDraw(canvas);
			return;
		}
		// The fit box is the smaller of the window and the view. Example: a 1080x720 view, a
		// 1920x1080 bitmap and no window size give scale = min(0.5625, 0.667) = 0.5625. The
		// picture is drawn 1080x607.5 with top = 56.25.
		int w = screenW > 0 ? Math.min(screenW, getWidth()) : getWidth();
		int h = screenH > 0 ? Math.min(screenH, getHeight()) : getHeight();
		float scale = Math.min((float) w / bgBitmap.getWidth(), (float) h / bgBitmap.getHeight());
		float left = (getWidth() - bgBitmap.getWidth() * scale) / 2;
		float top = (getHeight() - bgBitmap.getHeight() * scale) / 2;
		canvas.drawBitmap(bgBitmap, null, new Rect((int) left, (int) top,
				(int) (left + bgBitmap.getWidth() * scale), (int) (top + bgBitmap.getHeight() * scale)), null);
		// Shared screens end here; the stroke list is kept but not drawn.
		if (!isDocument) {
			return;
		}
		linePaint.setStyle(Paint.Style.STROKE);
		for (LineElement line : lines) {
			// A trail with fewer than two points has no segment to draw.
			if (line.trail == null || line.trail.size() < 2) {
				continue;
			}
			// With no pen, the stroke is drawn opaque red at width 1. The width is scaled like the
			// points.
			linePaint.setColor(line.pen != null ? line.pen.color : 0xFFFF0000);
			linePaint.setStrokeWidth((line.pen != null ? line.pen.width : 1) * scale);
			// Each point is shifted by the element's position, then scaled and moved into the
			// drawn picture's rectangle.
			int dx = line.pos != null ? line.pos.x : 0, dy = line.pos != null ? line.pos.y : 0;
			Point prev = null;
			for (Point p : line.trail) {
				if (prev != null) {
					canvas.drawLine(left + (prev.x + dx) * scale, top + (prev.y + dy) * scale,
							left + (p.x + dx) * scale, top + (p.y + dy) * scale, linePaint);
				}
				prev = p;
			}
		}
	}
}

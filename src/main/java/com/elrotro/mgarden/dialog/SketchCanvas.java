/*
 * Records freehand strokes from touch input and draws them as filled circles. touchDown starts a
 * stroke at the touch point, touchDragged appends points along a curve from the last point to the
 * new one, and touchUp copies the stroke into the finished list and empties it. draw paints
 * finished strokes, then the one in progress, with a renderer built in onEnter, so onEnter must
 * run before draw or dispose. Enter or a back press clears all strokes.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.utils.guide.BaseStage;

public class SketchCanvas extends BaseStage {
	/**
	 * Finished strokes, each a separate copy made on touchUp, so clearing currentStroke never
	 * empties them.
	 */
	Array<Array<StrokePoint>> strokes = new Array<Array<StrokePoint>>();
	Array<StrokePoint> currentStroke = new Array<StrokePoint>();

	ShapeRenderer renderer;

	static class StrokePoint {
		public Vector2 position;
		/**
		 * Circle radius in stage units; a dragged point never exceeds 5, since the formula divides
		 * 5 by at least 1.
		 */
		public float width = 5;
		public long timestamp;

		public StrokePoint(Vector2 position) {
			this.position = position;
			this.timestamp = System.currentTimeMillis();
		}
	}

	@Override
	public void onEnter(){
		renderer = new ShapeRenderer();
		renderer.setAutoShapeType(true);
		renderer.setColor(Color.RED);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		currentStroke.clear();
		// Screen pixels become stage coordinates, the space the renderer's camera projection draws
		// in.
		Vector2 position = screenToStageCoordinates(new Vector2(screenX, screenY));
		currentStroke.add(new StrokePoint(position));
		return true;
	}

	@Override
	public void draw() {
		super.draw();
		// Uses the stage camera so the stage-space points land where they were touched.
		renderer.setProjectionMatrix(getCamera().combined);
		renderer.begin(ShapeRenderer.ShapeType.Filled);
		for (Array<StrokePoint> s : strokes) {
			if (s.size == 1) {
				renderer.circle(s.get(0).position.x, s.get(0).position.y, s.get(0).width);
			} else {
				for (int i = 0; i < s.size; i++) {
					renderer.circle(s.get(i).position.x, s.get(i).position.y, s.get(i).width);
				}
			}
		}

		if (currentStroke.size == 1) {
			renderer.circle(currentStroke.get(0).position.x, currentStroke.get(0).position.y, currentStroke.get(0).width);
		} else {
			for (int i = 0; i < currentStroke.size; i++) {
				renderer.circle(currentStroke.get(i).position.x, currentStroke.get(i).position.y, currentStroke.get(i).width);
			}
		}
		renderer.end();
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Stores a copy because currentStroke is cleared and reused for the next stroke.
		strokes.add(new Array<StrokePoint>(currentStroke));
		currentStroke.clear();
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		Vector2 position = screenToStageCoordinates(new Vector2(screenX, screenY));
		StrokePoint newPoint = new StrokePoint(position);
		if (currentStroke.size == 0) {
			currentStroke.add(newPoint);
			return true;
		}
		StrokePoint lastPoint = currentStroke.get(currentStroke.size - 1);
		// With elapsed time clamped to at least 1 ms, so equal timestamps avoid division by zero,
		// this distance sets the speed: 10 units over 5 ms is speed 2, giving width 5/3, about
		// 1.67.
		float distance = (float) Math.sqrt(Math.pow(newPoint.position.x - lastPoint.position.x, 2) + Math.pow(newPoint.position.y - lastPoint.position.y, 2));
		// faster movement gives a thinner line, never below 1
		newPoint.width = Math.max(5 / (distance / Math.max(newPoint.timestamp - lastPoint.timestamp, 1) + 1), 1);
		// With the control point at the midpoint, the quadratic reduces to a straight line from
		// lastPoint to newPoint.
		QuadBezierCurve bezierCurve = new QuadBezierCurve(lastPoint.position,
			new Vector2((lastPoint.position.x + newPoint.position.x) / 2, (lastPoint.position.y + newPoint.position.y) / 2),
			newPoint.position);
		// One point per unit of distance, starting at t=0 on lastPoint itself: distance 3.5 fills
		// t = 0, 0.29, 0.57, 0.86 before newPoint is added, and distance 0 skips the loop.
		for (int i = 0; i < distance; i++) {
			float percent = 1f * i / distance;
			StrokePoint p = new StrokePoint(bezierCurve.valueAt(percent));
			// Blends width from the previous point to the new one so thickness changes smoothly
			// along the gap.
			p.width = Math.max(lastPoint.width + (newPoint.width - lastPoint.width) * percent, 1);
			currentStroke.add(p);
		}
		currentStroke.add(newPoint);
		return true;
	}

	@Override
	public boolean keyDown(int keyCode) {
		if (keyCode == Input.Keys.ENTER) {
			strokes.clear();
			currentStroke.clear();
		}
		// Enter still reaches the base stage after clearing.
		return super.keyDown(keyCode);
	}

	@Override
	public void handleBackPress() {
		strokes.clear();
		currentStroke.clear();
	}

	@Override
	public void dispose() {
		super.dispose();
		renderer.dispose();
	}

	public static class QuadBezierCurve extends Bezier<Vector2> {
		public Vector2 start;
		public Vector2 control;
		public Vector2 end;

		public QuadBezierCurve(Vector2 start, Vector2 control, Vector2 end) {
			this.start = start;
			this.control = control;
			this.end = end;

		}

		/**
		 * Quadratic Bernstein weights summing to 1; at t=0.5 they are 0.25, 0.5 and 0.25. A new
		 * vector is returned and the endpoints stay unchanged.
		 */
		public Vector2 valueAt(float t) {
			float oneMinusT = 1 - t;
			float startWeight = oneMinusT * oneMinusT;
			float controlWeight = t * (2 * oneMinusT);
			float endWeight = t * t;
			Vector2 value = new Vector2();
			value.x = startWeight * start.x + controlWeight * control.x + endWeight * end.x;
			value.y = startWeight * start.y + controlWeight * control.y + endWeight * end.y;
			return value;
		}
	}
}

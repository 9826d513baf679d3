// Stand-in for the toadlet 3D engine: its RenderDevice, which paints each frame's shapes onto a Canvas.
package us.toadlet.peeper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Vector;

/**
 * Shapes arrive between beginScene and endScene in view units, where 1 is half the view's shorter
 * side and (0,0) its centre, y pointing down. swap makes that frame the one draw paints.
 */
public class RenderDevice
{
	class Shape
	{
		Path path;
		Paint paint;
	}

	Vector<Shape> mBack = new Vector<Shape>();
	Vector<Shape> mFront = new Vector<Shape>();

	public void beginScene()
	{
		mBack = new Vector<Shape>();
	}

	public void endScene()
	{}

	public void swap()
	{
		mFront = mBack;
	}

	/**
	 * One solid polygon; points holds x,y pairs. Alpha runs from 0 to 1 and replaces the
	 * colour's own.
	 */
	public void drawPolygon(float[] points, int color, float alpha)
	{
		Shape shape = new Shape();
		shape.path = new Path();
		shape.path.moveTo(points[0], points[1]);
		for (int i = 2; i < points.length; i += 2)
		{
			shape.path.lineTo(points[i], points[i + 1]);
		}
		shape.path.close();
		shape.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shape.paint.setStyle(Paint.Style.FILL);
		shape.paint.setColor(color);
		shape.paint.setAlpha(Math.round(Math.max(0, Math.min(1, alpha)) * 255));
		mBack.add(shape);
	}

	public void draw(Canvas canvas, int width, int height)
	{
		float scale = Math.min(width, height) / 2f;
		canvas.save();
		canvas.translate(width / 2f, height / 2f);
		canvas.scale(scale, scale);
		for (Shape shape : mFront)
		{
			canvas.drawPath(shape.path, shape.paint);
		}
		canvas.restore();
	}
}

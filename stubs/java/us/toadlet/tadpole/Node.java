// Stand-in for the toadlet 3D engine: its Node, a rotation and the components and child nodes it holds.
package us.toadlet.tadpole;

import java.util.Vector;

public class Node extends Component
{
	Vector<Component> mComponents = new Vector<Component>();
	/**
	 * Row-major 3x3 rotation; nodes in the stand-in all sit at the origin.
	 */
	float[] mRotate = {1, 0, 0, 0, 1, 0, 0, 0, 1};
	/**
	 * -1 draws the node; 0 hides it and its children.
	 */
	int mScope = -1;

	public Node(Scene scene)
	{}

	public void attach(Component component)
	{
		mComponents.add(component);
	}

	/**
	 * axis is a unit vector; angle in radians, counter-clockwise looking down the axis.
	 */
	public void setRotate(float[] axis, float angle)
	{
		float x = axis[0], y = axis[1], z = axis[2];
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle), t = 1 - c;
		mRotate = new float[]{
				t * x * x + c, t * x * y - s * z, t * x * z + s * y,
				t * x * y + s * z, t * y * y + c, t * y * z - s * x,
				t * x * z - s * y, t * y * z + s * x, t * z * z + c};
	}

	public void setScope(int scope)
	{
		mScope = scope;
	}

	public int getNumVisibles()
	{
		int count = 0;
		for (Component component : mComponents)
		{
			if (component instanceof Visible)
			{
				count++;
			}
		}
		return count;
	}

	public Visible getVisible(int i)
	{
		for (Component component : mComponents)
		{
			if (component instanceof Visible && i-- == 0)
			{
				return (Visible) component;
			}
		}
		return null;
	}
}

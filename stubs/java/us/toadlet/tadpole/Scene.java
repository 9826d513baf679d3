// Stand-in for the toadlet 3D engine: its Scene, the root of the node tree.
package us.toadlet.tadpole;

public class Scene
{
	Node mRoot;
	float[] mAmbientColor = {0, 0, 0, 1};

	public Scene(Engine engine)
	{
		mRoot = new Node(this);
	}

	public Node getRoot()
	{
		return mRoot;
	}

	public void setAmbientColor(float[] color)
	{
		mAmbientColor = color.clone();
	}

	/**
	 * Nothing in the stand-in moves by itself; nodes change only when the caller sets them.
	 */
	public void update(int dt)
	{}

	/**
	 * Leaves an empty tree, so later renders draw nothing.
	 */
	public void destroy()
	{
		mRoot = new Node(this);
	}
}

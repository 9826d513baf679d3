// Stand-in for the toadlet 3D engine: its Scene, the root of the node tree.
package us.toadlet.tadpole;

public class Scene
{
	Node mRoot;

	public Scene(Engine engine)
	{
		mRoot = new Node(this);
	}

	public Node getRoot()
	{
		return mRoot;
	}

	/**
	 * The stand-in draws unlit, so the colour is not kept.
	 */
	public void setAmbientColor(float[] color)
	{}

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

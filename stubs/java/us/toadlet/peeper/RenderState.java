// Stand-in for the toadlet 3D engine: its RenderState, reduced to the alpha a mesh is drawn with.
package us.toadlet.peeper;

public class RenderState
{
	float mAlpha = 1;

	public void setAlpha(float alpha)
	{
		mAlpha = alpha;
	}

	public float getAlpha()
	{
		return mAlpha;
	}
}

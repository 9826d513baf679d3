// Stand-in for the toadlet 3D engine: its MeshComponent; the mesh is only named, and drawn as one plain shape.
package us.toadlet.tadpole;

import us.toadlet.peeper.RenderState;

public class MeshComponent extends Component implements Visible
{
	String mMesh = "";
	RenderState mRenderState;

	public MeshComponent(Engine engine)
	{}

	public void setMesh(String name)
	{
		mMesh = name;
	}

	public RenderState getSharedRenderState()
	{
		return mRenderState;
	}

	public void setSharedRenderState(RenderState state)
	{
		mRenderState = (state != null) ? state : new RenderState();
	}
}

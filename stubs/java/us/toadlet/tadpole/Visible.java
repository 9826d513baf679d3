// Stand-in for the toadlet 3D engine: its Visible, a component drawn with a RenderState.
package us.toadlet.tadpole;

import us.toadlet.peeper.RenderState;

public interface Visible
{
	RenderState getSharedRenderState();

	/**
	 * null gives the visible a fresh RenderState of its own.
	 */
	void setSharedRenderState(RenderState state);
}

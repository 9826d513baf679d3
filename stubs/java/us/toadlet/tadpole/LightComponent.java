// Stand-in for the toadlet 3D engine: its LightComponent; the stand-in draws unlit, so the light is not kept.
package us.toadlet.tadpole;

public class LightComponent extends Component
{
	public void setDirection(float[] direction)
	{}
}

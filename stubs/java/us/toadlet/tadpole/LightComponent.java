// Stand-in for the toadlet 3D engine: its LightComponent; the stand-in draws unlit, so the light is only held.
package us.toadlet.tadpole;

public class LightComponent extends Component
{
	float[] mDirection = {0, 0, -1};

	public void setDirection(float[] direction)
	{
		mDirection = direction.clone();
	}
}

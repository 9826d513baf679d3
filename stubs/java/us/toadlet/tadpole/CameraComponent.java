// Stand-in for the toadlet 3D engine: its CameraComponent, which places its Camera.
package us.toadlet.tadpole;

public class CameraComponent extends Component
{
	Camera mCamera;

	public CameraComponent(Camera camera)
	{
		mCamera = camera;
	}

	public void setLookAt(float[] eye, float[] point, float[] up)
	{
		mCamera.lookAt(eye, point, up);
	}
}

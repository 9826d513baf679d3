// Stand-in for the toadlet 3D engine: its Camera, which projects each visible mesh as one plain shape.
package us.toadlet.tadpole;

import us.toadlet.peeper.RenderDevice;
import us.toadlet.peeper.RenderState;

public class Camera
{
	/**
	 * A mesh is drawn as this bar in its node's x-z plane: from the origin one unit along x.
	 */
	static final float[] SHAPE = {0, 0, -0.08f, 1, 0, -0.08f, 1, 0, 0.08f, 0, 0, 0.08f};

	float[] mEye = {0, 0, 0};
	float[] mForward = {0, 1, 0};
	float[] mRight = {1, 0, 0};
	float[] mUp = {0, 0, 1};
	float mFovScale = 1;
	float mNear = 0.1f;
	float mFar = 100;

	public Camera(Engine engine)
	{}

	/**
	 * fov (radians) spans the view's shorter side; the stand-in has no use for scale.
	 */
	public void setAutoProjectionFov(float fov, boolean scale, float near, float far)
	{
		mFovScale = (float) (1 / Math.tan(fov / 2));
		mNear = near;
		mFar = far;
	}

	void lookAt(float[] eye, float[] point, float[] up)
	{
		mEye = eye.clone();
		mForward = normalize(new float[]{point[0] - eye[0], point[1] - eye[1], point[2] - eye[2]});
		mRight = normalize(cross(mForward, up));
		mUp = cross(mRight, mForward);
	}

	public void render(RenderDevice device, Scene scene)
	{
		renderNode(device, scene.getRoot(), new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1});
	}

	void renderNode(RenderDevice device, Node node, float[] parent)
	{
		if (node.mScope == 0)
		{
			return;
		}
		float[] world = multiply(parent, node.mRotate);
		for (Component component : node.mComponents)
		{
			if (component instanceof Node)
			{
				renderNode(device, (Node) component, world);
			}
			else if (component instanceof MeshComponent)
			{
				MeshComponent mesh = (MeshComponent) component;
				RenderState state = mesh.getSharedRenderState();
				float[] points = project(world);
				if (points != null)
				{
					device.drawPolygon(points, 0xff000000 | (mesh.mMesh.hashCode() & 0xffffff),
							state != null ? state.getAlpha() : 1);
				}
			}
		}
	}

	/**
	 * The bar's corners in view units, or null when a corner falls outside near..far.
	 */
	float[] project(float[] rotate)
	{
		float[] points = new float[SHAPE.length / 3 * 2];
		for (int i = 0, j = 0; i < SHAPE.length; i += 3, j += 2)
		{
			float[] p = new float[3];
			for (int k = 0; k < 3; k++)
			{
				p[k] = rotate[k * 3] * SHAPE[i] + rotate[k * 3 + 1] * SHAPE[i + 1] + rotate[k * 3 + 2] * SHAPE[i + 2]
						- mEye[k];
			}
			float depth = dot(p, mForward);
			if (depth < mNear || depth > mFar)
			{
				return null;
			}
			points[j] = dot(p, mRight) * mFovScale / depth;
			points[j + 1] = -dot(p, mUp) * mFovScale / depth;
		}
		return points;
	}

	static float[] multiply(float[] a, float[] b)
	{
		float[] m = new float[9];
		for (int r = 0; r < 3; r++)
		{
			for (int c = 0; c < 3; c++)
			{
				m[r * 3 + c] = a[r * 3] * b[c] + a[r * 3 + 1] * b[3 + c] + a[r * 3 + 2] * b[6 + c];
			}
		}
		return m;
	}

	static float dot(float[] a, float[] b)
	{
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	static float[] cross(float[] a, float[] b)
	{
		return new float[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
	}

	static float[] normalize(float[] v)
	{
		float length = (float) Math.sqrt(dot(v, v));
		return new float[]{v[0] / length, v[1] / length, v[2] / length};
	}
}

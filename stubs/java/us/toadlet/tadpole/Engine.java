// Stand-in for the toadlet 3D engine: its Engine, which scenes, cameras and meshes are made for.
package us.toadlet.tadpole;

public class Engine
{}

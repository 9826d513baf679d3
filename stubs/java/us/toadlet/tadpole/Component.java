// Stand-in for the toadlet 3D engine: its Component, anything a Node can hold.
package us.toadlet.tadpole;

public abstract class Component
{}
